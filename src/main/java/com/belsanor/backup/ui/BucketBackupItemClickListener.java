/*
 * When a popup item is tapped, dismisses the popup, appends the bound remote entry to the
 * activity's buckets list and has the activity refresh around that entry.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.boxnet.RemoteFile;

import lib.quickaction.popup.QuickActionPopup;

final class BucketBackupItemClickListener implements View.OnClickListener {

    final BucketListBackupActivity activity;
    private final QuickActionPopup popup;
    private final RemoteFile entry;

    @Override
    public final void onClick(View v) {
        // The popup is closed before the list changes underneath it.
        popup.dismiss();
        activity.buckets.add(entry);
        activity.refreshBuckets(entry);
    }

    BucketBackupItemClickListener(
            BucketListBackupActivity activity, QuickActionPopup popup,
            RemoteFile entry) {
        this.activity = activity;
        this.popup = popup;
        this.entry = entry;
    }
}
