/*
 * Quick action popup handler on the backup task list that starts the delete flow. It deletes
 * nothing itself; any removal is left to whatever managed dialog 2 offers.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then opens the activity's managed dialog with id 2.
 */
final class TaskDeleteClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup popup;

   TaskDeleteClickListener(BackupTaskListActivity activity, QuickActionPopup popup) {
      this.activity = activity;
      this.popup = popup;
   }

   public final void onClick(View view) {
      this.popup.dismiss();
      this.activity.showDialog(2);
   }
}
