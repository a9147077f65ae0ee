/*
 * Quick action popup handler on the backup task list. It closes the popup, then calls viewTask on
 * the activity given at construction; it holds no task, so the activity decides which one is
 * meant.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then opens the task detail (the second menu action).
 */
final class TaskViewClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup popup;

   TaskViewClickListener(BackupTaskListActivity activity, QuickActionPopup popup) {
      this.activity = activity;
      this.popup = popup;
   }

   public final void onClick(View view) {
      this.popup.dismiss();
      this.activity.viewTask();
   }
}
