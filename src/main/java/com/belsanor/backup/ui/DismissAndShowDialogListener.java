package com.belsanor.backup.ui;

import android.view.View;

import quickaction.popup.menu.QuickActionMenu;

final class DismissAndShowDialogListener implements View.OnClickListener {
    private final QuickActionMenu dialog;
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    @Override
    public final void onClick(View view) {
        // Closes the popup first, then opens the activity's managed dialog with id 1.
        this.dialog.dismiss();
        this.activity.showDialog(1);
    }

    DismissAndShowDialogListener(UpdateBackupTaskSdcardDirectoryListActivity activity, QuickActionMenu dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
