package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup before cancelling the backup.
 */
final class BucketBackupCancelListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    private final QuickActionPopup beach;

    @Override
    public final void onClick(View v) {
        beach.dismiss();
        BucketListBackupActivity.showRenameFolderDialog(activity);

    }

    BucketBackupCancelListener(
            BucketListBackupActivity bucketlistbackupactivity, QuickActionPopup beach1) {
        activity = bucketlistbackupactivity;
        beach = beach1;
    }
}
