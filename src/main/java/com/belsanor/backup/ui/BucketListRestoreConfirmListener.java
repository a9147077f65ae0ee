/*
 * Links a confirmation dialog to BucketListActivity.startRestore; the handler carries no state of
 * its own beyond the activity reference.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog handler that restores the selected bucket. The index of the pressed button is ignored.
 */
final class BucketListRestoreConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final BucketListActivity activity;

    BucketListRestoreConfirmListener(BucketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.startRestore();
    }
}
