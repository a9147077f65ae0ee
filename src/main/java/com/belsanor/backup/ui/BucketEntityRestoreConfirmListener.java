/*
 * Dialog handler that calls startRestore on the entity list activity for any button, ignoring both
 * the dialog and the button index.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class BucketEntityRestoreConfirmListener implements DialogInterface.OnClickListener {
    final BucketEntityListActivity activity;
    BucketEntityRestoreConfirmListener(BucketEntityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startRestore();
    }
}
