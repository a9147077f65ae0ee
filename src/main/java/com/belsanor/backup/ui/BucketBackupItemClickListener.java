package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.boxnet.RemoteFile;

import lib.quickaction.popup.QuickActionPopup;

final class BucketBackupItemClickListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    private final QuickActionPopup beach;
    private final RemoteFile entry;

    @Override
    public final void onClick(View v) {
        beach.dismiss();
        // The entry is added to buckets before the refresh, so buckets already holds it when
        // refreshBuckets runs.
        activity.buckets.add(entry);
        activity.refreshBuckets(entry);
    }

    BucketBackupItemClickListener(
            BucketListBackupActivity bucketlistbackupactivity, QuickActionPopup beach1,
            RemoteFile remotefile) {
        activity = bucketlistbackupactivity;
        beach = beach1;
        entry = remotefile;
    }
}
