/*
 * Dialog button handler that leads straight to BucketListRestoreActivity.deleteBucket for the
 * activity it was created with.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Sends any button of the dialog to deleteBucket; which is not checked.
 */
final class RestoreDeleteConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	BucketListRestoreActivity.deleteBucket(activity);
    }

    final BucketListRestoreActivity activity;

    RestoreDeleteConfirmListener(final BucketListRestoreActivity activity) {
	this.activity = activity;
    }
}
