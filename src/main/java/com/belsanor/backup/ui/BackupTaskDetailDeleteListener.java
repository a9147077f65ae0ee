/*
 * Dialog click handler that forwards any button press to BackupTaskDetailActivity.deleteTask for
 * the activity it was built with.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class BackupTaskDetailDeleteListener
    implements android.content.DialogInterface.OnClickListener
{

    BackupTaskDetailDeleteListener(BackupTaskDetailActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The dialog and button index are ignored; every click runs the same second action.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        BackupTaskDetailActivity.deleteTask(activity);
    }

    /**
     * Set once at construction; this is the activity handed to deleteTask on every click.
     */
    final BackupTaskDetailActivity activity;
}
