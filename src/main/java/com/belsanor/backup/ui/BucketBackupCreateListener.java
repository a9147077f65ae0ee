/*
 * Receives the name typed for a new directory and asks BucketListBackupActivity to create that
 * folder, trimmed, unless the name is null or empty.
 */
package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.DirectoryCreateListener;

final class BucketBackupCreateListener implements DirectoryCreateListener {

    /**
     * Set at construction; this is the activity passed to createFolder.
     */
    final BucketListBackupActivity activity;

    @Override
    public final void onDirectoryCreated(String directoryName) {
        // The check runs before trimming, so a name of only spaces reaches createFolder as an
        // empty string.
        if (!TextUtils.isEmpty(directoryName)) {
            BucketListBackupActivity.createFolder(activity,
                    directoryName.trim());
        }
    }

    BucketBackupCreateListener(BucketListBackupActivity activity) {
        this.activity = activity;
    }
}
