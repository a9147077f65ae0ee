package com.belsanor.backup.ui;

import android.view.View;

/**
 * Calls b() on the held object first, then opens the activity's managed dialog with id 2.
 */
final class ShowDialogClickListener implements View.OnClickListener {
   final BackupTaskListActivity activity;
   private final b.a.a.c confirmDialog;

   ShowDialogClickListener(BackupTaskListActivity activity, b.a.a.c confirmDialog) {
      this.activity = activity;
      this.confirmDialog = confirmDialog;
   }

   public final void onClick(View view) {
      this.confirmDialog.b();
      this.activity.showDialog(2);
   }
}
