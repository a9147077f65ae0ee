package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup and then shows the rename dialog.
 */
final class BucketListRenameClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    private final QuickActionPopup popup;

    BucketListRenameClickListener(BucketListActivity bucketlistactivity,
            QuickActionPopup popup) {
        activity = bucketlistactivity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
        activity.showRenameDialog();
    }
}
