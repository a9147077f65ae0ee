package com.belsanor.backup.ui;

import android.view.View;

import quickaction.ui.popup.ActionPopup;

/**
 * Popup action that dismisses the popup before cancelling the backup.
 */
final class BucketBackupCancelListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    private final ActionPopup beach;

    @Override
    public final void onClick(View v) {
        beach.dismiss();
        BucketListBackupActivity.cancelBackup(activity);

    }

    BucketBackupCancelListener(
            BucketListBackupActivity bucketlistbackupactivity, ActionPopup beach1) {
        activity = bucketlistbackupactivity;
        beach = beach1;
    }
}
