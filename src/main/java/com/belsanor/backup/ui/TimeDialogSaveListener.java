package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Saves through the activity's static saveTask; which button was pressed is ignored.
 */
final class TimeDialogSaveListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskTimeActivity activity;

    TimeDialogSaveListener(UpdateBackupTaskTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startBackupNow();
    }
}
