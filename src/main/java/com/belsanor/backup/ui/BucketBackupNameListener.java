package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.OnDirectoryRenamedListener;

final class BucketBackupNameListener implements OnDirectoryRenamedListener {

    final BucketListBackupActivity activity;

    @Override
    public final void onDirectoryRenamed(String newName) {
        // The check runs before trimming, so a name of only spaces reaches renameDirectory as an
        // empty string.
        if (!TextUtils.isEmpty(newName)) {
            BucketListBackupActivity.renameDirectory(activity, newName.trim());
        }
    }

    BucketBackupNameListener(
            BucketListBackupActivity bucketlistbackupactivity) {
        activity = bucketlistbackupactivity;
    }
}
