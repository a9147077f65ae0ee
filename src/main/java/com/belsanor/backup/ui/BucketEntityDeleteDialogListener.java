package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class BucketEntityDeleteDialogListener implements DialogInterface.OnClickListener {
    final BucketEntityListActivity activity;
    BucketEntityDeleteDialogListener(BucketEntityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startRestore();
    }
}
