package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.OnDirectoryCreatedListener;

final class BucketBackupSearchListener implements OnDirectoryCreatedListener {

    final BucketListBackupActivity activity;

    @Override
    public final void onDirectoryCreated(String directoryName) {
        // The check runs before trimming, so a name of only spaces reaches createDirectory as an
        // empty string.
        if (!TextUtils.isEmpty(directoryName)) {
            BucketListBackupActivity.createDirectory(activity,
                    directoryName.trim());
        }
    }

    BucketBackupSearchListener(BucketListBackupActivity bucketlistbackupactivity) {
        activity = bucketlistbackupactivity;
    }
}
