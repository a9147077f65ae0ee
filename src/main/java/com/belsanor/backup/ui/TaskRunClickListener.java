/*
 * Quick action popup handler on the backup task list. It closes the popup and calls runTask on the
 * activity; like the edit and view handlers, it carries no task of its own.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then runs the task (the first menu action).
 */
final class TaskRunClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup popup;

   TaskRunClickListener(BackupTaskListActivity activity, QuickActionPopup popup) {
      this.activity = activity;
      this.popup = popup;
   }

   public final void onClick(View view) {
      this.popup.dismiss();
      this.activity.runTask();
   }
}
