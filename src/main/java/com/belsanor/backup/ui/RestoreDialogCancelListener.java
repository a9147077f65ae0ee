package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Dialog listener dismissing the dialog on cancel.
 */
final class RestoreDialogCancelListener implements DialogInterface.OnCancelListener {

    /** The controller. */
    final RestoreDialogController controller;

    /**
     * Creates a new listener.
     *
     * @param controller the controller
     */
    RestoreDialogCancelListener(RestoreDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Id 2 must match the id the activity used to show this dialog, or dismissDialog throws.
        controller.activity.dismissDialog(2);
    }
}
