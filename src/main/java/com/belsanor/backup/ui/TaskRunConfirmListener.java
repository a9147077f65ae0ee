/*
 * Dialog button handler on the backup task list. Its only job is to call the activity's static
 * startBackup with the activity it was built with.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Ignores the dialog and the button index. Every click goes straight to the activity.
 */
final class TaskRunConfirmListener implements DialogInterface.OnClickListener {
   final BackupTaskListActivity activity;

   TaskRunConfirmListener(BackupTaskListActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialogInterface, int which) {
      BackupTaskListActivity.startBackup(this.activity);
   }
}
