package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then runs the task (the first menu action).
 */
final class TaskRunClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup confirmDialog;

   TaskRunClickListener(BackupTaskListActivity activity, QuickActionPopup confirmDialog) {
      this.activity = activity;
      this.confirmDialog = confirmDialog;
   }

   public final void onClick(View view) {
      this.confirmDialog.dismiss();
      this.activity.runTask();
   }
}
