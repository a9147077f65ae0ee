package com.belsanor.backup.ui;

import android.view.View;

import quickaction.ui.popup.ActionPopup;

/**
 * Popup action that dismisses the popup and then shows the rename dialog, not a delete step.
 */
final class BucketListDeleteClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    private final ActionPopup beach;

    BucketListDeleteClickListener(BucketListActivity bucketlistactivity,
            ActionPopup beach1) {
        activity = bucketlistactivity;
        beach = beach1;
    }

    @Override
    public final void onClick(View view) {
        beach.dismiss();
        activity.showRenameDialog();
    }
}
