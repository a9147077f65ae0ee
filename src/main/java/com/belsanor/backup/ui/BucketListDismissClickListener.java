package com.belsanor.backup.ui;

import android.view.View;

import quickaction.ui.popup.ActionPopup;

/**
 * Popup action that dismisses the popup before asking the user to confirm deletion.
 */
final class BucketListDismissClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    private final ActionPopup beach;

    BucketListDismissClickListener(BucketListActivity bucketlistactivity,
            ActionPopup beach1) {
        activity = bucketlistactivity;
        beach = beach1;
    }

    @Override
    public final void onClick(View view) {
        beach.dismiss();
        activity.confirmDelete();
    }
}
