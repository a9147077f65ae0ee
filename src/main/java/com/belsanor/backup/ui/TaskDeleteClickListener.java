package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then opens the activity's managed dialog with id 2.
 */
final class TaskDeleteClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup confirmDialog;

   TaskDeleteClickListener(BackupTaskListActivity activity, QuickActionPopup confirmDialog) {
      this.activity = activity;
      this.confirmDialog = confirmDialog;
   }

   public final void onClick(View view) {
      this.confirmDialog.dismiss();
      this.activity.showDialog(2);
   }
}
