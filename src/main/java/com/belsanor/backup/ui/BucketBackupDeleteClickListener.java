/*
 * Quick-action handler for the delete entry, holding the activity and the popup that it closes on
 * every click.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup before asking the user to confirm deleting the folder.
 */
final class BucketBackupDeleteClickListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    /**
     * The popup that offered this action; the listener does nothing with it except dismiss it.
     */
    private final QuickActionPopup popup;

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        BucketListBackupActivity.showDeleteFolderDialog(activity);

    }

    BucketBackupDeleteClickListener(
            BucketListBackupActivity activity, QuickActionPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }
}
