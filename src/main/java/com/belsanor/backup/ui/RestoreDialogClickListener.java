package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Hands any button of the dialog to startRestore; which is not checked.
 */
final class RestoreDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
	BucketListRestoreActivity.startRestore(activity);
    }

    final BucketListRestoreActivity activity;

    RestoreDialogClickListener(final BucketListRestoreActivity activity) {
	this.activity = activity;
    }
}
