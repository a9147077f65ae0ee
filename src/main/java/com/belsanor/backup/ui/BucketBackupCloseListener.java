package com.belsanor.backup.ui;

import android.view.View;

import quickaction.ui.popup.ActionPopup;

/**
 * Popup action that dismisses the popup before closing the backup.
 */
final class BucketBackupCloseListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    private final ActionPopup beach;

    @Override
    public final void onClick(View v) {
        beach.dismiss();
        BucketListBackupActivity.closeBackup(activity);

    }

    BucketBackupCloseListener(
            BucketListBackupActivity bucketlistbackupactivity, ActionPopup beach1) {
        activity = bucketlistbackupactivity;
        beach = beach1;
    }
}
