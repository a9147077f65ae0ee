/*
 * Click handler for the rename item of a bucket's QuickActionPopup, holding the activity and popup
 * it was created with.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the popup, then asks the activity for the rename.
 */
final class RestoreRenameClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
	// The popup is closed before the rename is shown, so it does not remain over it.
	dialog.dismiss();
	BucketListRestoreActivity.showRenameBucket(activity);
    }

    final BucketListRestoreActivity activity;

    private final QuickActionPopup dialog;

    RestoreRenameClickListener(final BucketListRestoreActivity activity,
	    final QuickActionPopup dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }
}
