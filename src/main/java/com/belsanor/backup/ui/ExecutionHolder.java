package com.belsanor.backup.ui;

import com.belsanor.backup.data.BackupTask;

/**
 * Holds a backup task and its runner together in one object.
 */
final class ExecutionHolder {
   BackupTask task;
   BackupRenameTask runner;

   ExecutionHolder() {
   }
}
