package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog handler that confirms the backup. The index of the pressed button is not checked.
 */
final class BucketBackupConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final BucketListBackupActivity activity;

    BucketBackupConfirmListener(
            BucketListBackupActivity bucketlistbackupactivity) {
        activity = bucketlistbackupactivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BucketListBackupActivity.deleteFolder(activity);
    }
}
