/*
 * Shows one backup as a row in the restore list: it puts the backup's name and date into a shared
 * view holder, and opens the backup by handing it to the activity. It also sorts itself against
 * other rows, newest first. Each row keeps the activity and backup it was built with, and open
 * stores the backup on the activity before calling openBucketEntities.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.BackupInfo;

/**
 * Row for displaying a single backup result item.
 */
final class BucketRow implements ListRow {

    /** The activity. */
    final BucketListRestoreActivity activity;

    /** The bucket. */
    final BackupInfo bucket;

    /**
     * Initialize the object.
     *
     * @param activity the activity
     * @param bucket the bucket
     */
    BucketRow(BucketListRestoreActivity activity, BackupInfo bucket) {
        this.activity = activity;
        this.bucket = bucket;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void bindView(BucketViewHolder holder) {
        holder.icon.setImageResource(R.drawable.ic_list_bucket);
        holder.title.setText(bucket.getName());
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.subtitle.setText(bucket.getDate().toLocaleString());
        holder.moreButton.setVisibility(View.VISIBLE);
        // Each bind makes a new listener tied to this row, so a reused holder's more button always
        // acts on the backup bound last.
        holder.moreButton.setOnClickListener(new BucketRowClickListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void open() {
        activity.bucket = bucket;
        activity.openBucketEntities();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int compareWith(ListRow other) {
        if (other instanceof BucketRow) {
            final BackupInfo otherBucket = ((BucketRow) other).bucket;

            // A later timestamp sorts first; for example, 2000 ms against 1000 ms returns -1,
            // putting the newer backup above.
            if (bucket.getDate().getTime() > otherBucket.getDate().getTime()) {
                return -1;
            }

            if (bucket.getDate().getTime() < otherBucket.getDate().getTime()) {
                return 1;
            }
        }

        // Equal timestamps, and any row that is not a BucketRow, compare as 0.
        return 0;
    }
}
