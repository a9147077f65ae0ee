/*
 * Popup action that closes the quick-action popup and then opens the folder picker for the
 * activity's selected directory.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

final class DismissAndApplyListener implements View.OnClickListener {
    private final QuickActionPopup dialog;
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // selectedDirectory is read at click time, so it must be non-null by then.
        UpdateBackupTaskSdcardDirectoryListActivity.startFolderPicker(this.activity, this.activity.selectedDirectory.relativePath);
    }

    DismissAndApplyListener(UpdateBackupTaskSdcardDirectoryListActivity activity, QuickActionPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
