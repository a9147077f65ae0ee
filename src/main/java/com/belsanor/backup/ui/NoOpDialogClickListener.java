package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing on click.
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    /** The task whose dialog this listener serves. */
    final ExportTask task;

    /**
     * Creates a new listener.
     *
     * @param task the task
     */
    NoOpDialogClickListener(ExportTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) { }
}
