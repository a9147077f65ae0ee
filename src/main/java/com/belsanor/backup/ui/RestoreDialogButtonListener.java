/*
 * Click handler for a view inside a QuickActionPopup, holding the popup to close and the activity
 * passed to the static confirmRestore.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the popup first, then hands off to confirmRestore on the activity.
 */
final class RestoreDialogButtonListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
	// Closing the popup first keeps it off screen whatever confirmRestore does next.
	dialog.dismiss();
	BucketListRestoreActivity.confirmRestore(activity);
    }

    final BucketListRestoreActivity activity;

    private final QuickActionPopup dialog;

    RestoreDialogButtonListener(final BucketListRestoreActivity activity,
	    final QuickActionPopup dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }
}
