/*
 * Dialog button listener that sends the time screen back to its task list through openTaskList,
 * whatever button id is passed.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class TimeDialogDismissListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskTimeActivity activity;

    TimeDialogDismissListener(UpdateBackupTaskTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	this.activity.openTaskList();
    }
}
