/*
 * Dialog button handler of the backup time screen that hands control to the activity's
 * startBackupNow. The listener keeps no state besides the activity it was built with.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Saves the task and starts its backup now; which button was pressed is ignored.
 */
final class TimeDialogRunListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskTimeActivity activity;

    TimeDialogRunListener(UpdateBackupTaskTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startBackupNow();
    }
}
