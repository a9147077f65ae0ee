/*
 * Takes the name typed in a rename prompt and forwards it, with the activity, to the activity's
 * static renameSelectedTask.
 */
package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.RenameListener;

/**
 * Passes only non-empty names to the activity. Null or empty input is dropped with no feedback.
 */
final class TaskRenameListener implements RenameListener {
   final BackupTaskListActivity activity;

   TaskRenameListener(BackupTaskListActivity activity) {
      this.activity = activity;
   }

   public final void onRename(String path) {
      // A name made only of spaces is not empty, so it is still passed on.
      if(!TextUtils.isEmpty(path)) {
         BackupTaskListActivity.renameSelectedTask(this.activity, path);
      }

   }
}
