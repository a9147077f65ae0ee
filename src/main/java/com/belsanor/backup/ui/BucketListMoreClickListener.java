/*
 * Opens the activity's quick actions for one list row. They are anchored at the tapped view and
 * use the BackupInfo bound when the row was drawn.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.contacts.BackupInfo;

final class BucketListMoreClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        adapter.activity.showQuickActions(view, bucket);

    }

    final BucketListAdapter adapter;
    private final BackupInfo bucket;

    BucketListMoreClickListener(BucketListAdapter adapter,
            BackupInfo bucket) {
        this.adapter = adapter;
        this.bucket = bucket;
    }
}
