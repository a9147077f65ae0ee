/*
 * Click handler for the delete item of a bucket's QuickActionPopup, created with the activity and
 * popup it acts on.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Dismisses the popup, then asks the activity to confirm the delete.
 */
final class RestoreDeleteClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		// The popup is closed before the confirmation, so it does not remain over it.
		dialog.dismiss();
		BucketListRestoreActivity.confirmDeleteBucket(activity);
	}

	final BucketListRestoreActivity activity;

	private final QuickActionPopup dialog;

	RestoreDeleteClickListener(final BucketListRestoreActivity activity,
			final QuickActionPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
}
