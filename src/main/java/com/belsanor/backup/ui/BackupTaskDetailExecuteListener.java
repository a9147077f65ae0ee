/*
 * Dialog click handler that forwards any button press to BackupTaskDetailActivity.executeTask for
 * the activity it was built with.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class BackupTaskDetailExecuteListener
    implements android.content.DialogInterface.OnClickListener
{

    BackupTaskDetailExecuteListener(BackupTaskDetailActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The dialog and button index are ignored; every click runs the same first action.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        BackupTaskDetailActivity.executeTask(activity);
    }

    /**
     * Set once at construction; this is the activity handed to executeTask on every click.
     */
    final BackupTaskDetailActivity activity;
}
