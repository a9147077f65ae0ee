package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup and then shows the rename dialog.
 */
final class BucketListRenameClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    private final QuickActionPopup beach;

    BucketListRenameClickListener(BucketListActivity bucketlistactivity,
            QuickActionPopup beach1) {
        activity = bucketlistactivity;
        beach = beach1;
    }

    @Override
    public final void onClick(View view) {
        beach.dismiss();
        activity.showRenameDialog();
    }
}
