package com.belsanor.backup.ui;

import android.view.View;

/**
 * Click listener for showing a bucket menu.
 */
final class BucketRowClickListener implements View.OnClickListener {

    /** The row. */
    final BucketRow row;

    /**
     * Creates a new listener.
     *
     * @param row the associated row
     */
    BucketRowClickListener(BucketRow row) {
        this.row = row;
    }

    @Override
    public final void onClick(View v) {
        // Both the clicked view and the row's bucket go to showQuickActions.
        BucketListRestoreActivity.showQuickActions(row.activity, v, row.bucket);
    }
}
