package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup and then starts data selection for the bucket list.
 */
final class BucketListSelectDataClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    private final QuickActionPopup beach;

    BucketListSelectDataClickListener(BucketListActivity bucketlistactivity,
            QuickActionPopup beach1) {
        activity = bucketlistactivity;
        beach = beach1;
    }

    @Override
    public final void onClick(View view) {
        beach.dismiss();
        activity.selectData();
    }
}
