/*
 * Dialog click handler that forwards any button press to BackupTaskExecuteActivity.cancelBackup
 * for the activity it was built with.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class BackupTaskExecuteCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    BackupTaskExecuteCancelListener(BackupTaskExecuteActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The dialog and button index are ignored; every click runs the same action.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        BackupTaskExecuteActivity.cancelBackup(activity);
    }

    /**
     * Set once at construction; this is the activity handed to cancelBackup on every click.
     */
    final BackupTaskExecuteActivity activity;
}
