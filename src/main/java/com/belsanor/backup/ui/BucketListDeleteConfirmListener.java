/*
 * Links a confirmation dialog to BucketListActivity.deleteBucket; the handler carries no state of
 * its own beyond the activity reference.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog handler that deletes the selected bucket. The index of the pressed button is not checked.
 */
final class BucketListDeleteConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final BucketListActivity activity;

    BucketListDeleteConfirmListener(BucketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.deleteBucket();
    }
}
