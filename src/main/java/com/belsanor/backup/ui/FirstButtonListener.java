package com.belsanor.backup.ui;

import android.view.View;

/**
 * Calls b() on the held object first, then runs the first menu action on the activity.
 */
final class FirstButtonListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final b.a.a.c confirmDialog;

   FirstButtonListener(BackupTaskListActivity activity, b.a.a.c confirmDialog) {
      this.activity = activity;
      this.confirmDialog = confirmDialog;
   }

   public final void onClick(View view) {
      this.confirmDialog.b();
      this.activity.onFirstMenuAction();
   }
}
