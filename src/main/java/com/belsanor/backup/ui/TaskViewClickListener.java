package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then opens the task detail (the second menu action).
 */
final class TaskViewClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup confirmDialog;

   TaskViewClickListener(BackupTaskListActivity activity, QuickActionPopup confirmDialog) {
      this.activity = activity;
      this.confirmDialog = confirmDialog;
   }

   public final void onClick(View view) {
      this.confirmDialog.dismiss();
      this.activity.viewTask();
   }
}
