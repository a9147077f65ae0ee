package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then edits the task (the third menu action).
 */
final class TaskEditClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup confirmDialog;

   TaskEditClickListener(BackupTaskListActivity activity, QuickActionPopup confirmDialog) {
      this.activity = activity;
      this.confirmDialog = confirmDialog;
   }

   public final void onClick(View view) {
      this.confirmDialog.dismiss();
      this.activity.editTask();
   }
}
