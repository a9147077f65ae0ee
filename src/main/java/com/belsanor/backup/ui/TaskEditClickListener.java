/*
 * Quick action popup handler on the backup task list. It closes the popup and then calls editTask
 * on the activity it was given, passing no task, so the choice of task rests with state on the
 * activity.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the quick action popup first, then edits the task (the third menu action).
 */
final class TaskEditClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final QuickActionPopup popup;

   TaskEditClickListener(BackupTaskListActivity activity, QuickActionPopup popup) {
      this.activity = activity;
      this.popup = popup;
   }

   public final void onClick(View view) {
      this.popup.dismiss();
      this.activity.editTask();
   }
}
