package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.DirectoryRenameListener;

final class BucketBackupNameListener implements DirectoryRenameListener {

    final BucketListBackupActivity activity;

    @Override
    public final void onDirectoryRenamed(String newName) {
        // The check runs before trimming, so a name of only spaces reaches renameFolder as an
        // empty string.
        if (!TextUtils.isEmpty(newName)) {
            BucketListBackupActivity.renameFolder(activity, newName.trim());
        }
    }

    BucketBackupNameListener(
            BucketListBackupActivity activity) {
        this.activity = activity;
    }
}
