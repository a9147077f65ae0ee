package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup before asking for the folder's new name.
 */
final class BucketBackupRenameClickListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    private final QuickActionPopup beach;

    @Override
    public final void onClick(View v) {
        beach.dismiss();
        BucketListBackupActivity.showRenameFolderDialog(activity);

    }

    BucketBackupRenameClickListener(
            BucketListBackupActivity bucketlistbackupactivity, QuickActionPopup beach1) {
        activity = bucketlistbackupactivity;
        beach = beach1;
    }
}
