package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog listener for retrying the restore.
 */
final class RestoreDialogRetryListener implements DialogInterface.OnClickListener {

    /** The controller. */
    final RestoreDialogController controller;

    /**
     * Creates a new listener.
     *
     * @param controller the controller
     */
    RestoreDialogRetryListener(RestoreDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike the OK and cancel listeners, this listener does not call dismissDialog itself.
        controller.activity.retry();
    }
}
