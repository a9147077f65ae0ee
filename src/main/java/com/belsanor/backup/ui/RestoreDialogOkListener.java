package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog listener dismissing the dialog on click.
 */
final class RestoreDialogOkListener implements DialogInterface.OnClickListener {

    /** The controller. */
    final RestoreDialogController controller;

    /**
     * Creates a new listener.
     *
     * @param controller the controller
     */
    RestoreDialogOkListener(RestoreDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Same dialog id 2 as the cancel listener; both paths only dismiss, with no further
        // action.
        controller.activity.dismissDialog(2);
    }
}
