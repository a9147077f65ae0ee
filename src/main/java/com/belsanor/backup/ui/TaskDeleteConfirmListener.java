/*
 * Dialog button handler on the backup task list that calls the activity's static
 * deleteSelectedTask. The task it removes is decided by state kept on the activity, never by
 * anything this listener holds.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Ignores the dialog and the button index. Every click goes straight to the activity.
 */
final class TaskDeleteConfirmListener implements DialogInterface.OnClickListener {
   final BackupTaskListActivity activity;

   TaskDeleteConfirmListener(BackupTaskListActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialogInterface, int i) {
      BackupTaskListActivity.deleteSelectedTask(this.activity);
   }
}
