/*
 * Popup action that closes the quick-action popup and then has the directory-list activity show
 * its managed dialog with id 1.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

final class DismissAndShowDialogListener implements View.OnClickListener {
    private final QuickActionPopup dialog;
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.activity.showDialog(1);
    }

    DismissAndShowDialogListener(UpdateBackupTaskSdcardDirectoryListActivity activity, QuickActionPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
