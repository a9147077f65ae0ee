package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing on click.
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    /** The associated activity. */
    final ExportTask activity;

    /**
     * Creates a new listener.
     *
     * @param activity the activity
     */
    NoOpDialogClickListener(ExportTask activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) { }
}
