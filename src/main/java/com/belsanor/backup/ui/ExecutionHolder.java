package com.belsanor.backup.ui;

import com.belsanor.backup.data.BackupTask;

/**
 * Holds a task and its listener together in one object.
 */
final class ExecutionHolder {
   BackupTask listener;
   BackupRenameTask task;

   private ExecutionHolder() {
   }

   /**
    * The byte argument is ignored. It only gives package code a constructor.
    */
   ExecutionHolder(byte unused) {
      this();
   }
}
