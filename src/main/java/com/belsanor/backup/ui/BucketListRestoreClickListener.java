package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup before asking the user to confirm a restore.
 */
final class BucketListRestoreClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    private final QuickActionPopup beach;

    BucketListRestoreClickListener(BucketListActivity bucketlistactivity,
            QuickActionPopup beach1) {
        activity = bucketlistactivity;
        beach = beach1;
    }

    @Override
    public final void onClick(View view) {
        beach.dismiss();
        activity.confirmRestore();
    }
}
