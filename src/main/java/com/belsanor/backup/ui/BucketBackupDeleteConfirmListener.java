/*
 * Connects a confirmation dialog's buttons to BucketListBackupActivity.deleteFolder; the activity
 * decides which folder is removed.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog handler that deletes the selected folder. The index of the pressed button is not checked.
 */
final class BucketBackupDeleteConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    /**
     * Set once at construction; this is the activity passed to deleteFolder.
     */
    final BucketListBackupActivity activity;

    BucketBackupDeleteConfirmListener(
            BucketListBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BucketListBackupActivity.deleteFolder(activity);
    }
}
