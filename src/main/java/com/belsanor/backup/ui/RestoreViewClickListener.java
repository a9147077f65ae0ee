/*
 * Click handler for one item of the quick action popup on the restore bucket list. It closes the
 * popup, then calls the activity's static viewBucket with the activity it was built with.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the popup first, then hands off to viewBucket on the activity.
 */
final class RestoreViewClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
	dialog.dismiss();
	BucketListRestoreActivity.viewBucket(activity);
    }

    final BucketListRestoreActivity activity;

    private final QuickActionPopup dialog;

    RestoreViewClickListener(final BucketListRestoreActivity activity,
	    final QuickActionPopup dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }
}
