/*
 * Quick-action handler for the rename entry, holding the activity and the popup that it closes on
 * every click.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup before asking for the folder's new name.
 */
final class BucketBackupRenameClickListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    /**
     * The popup that offered this action; the listener does nothing with it except dismiss it.
     */
    private final QuickActionPopup popup;

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        BucketListBackupActivity.showRenameFolderDialog(activity);

    }

    BucketBackupRenameClickListener(
            BucketListBackupActivity activity, QuickActionPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }
}
