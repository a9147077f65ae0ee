/*
 * Confirm handler for removing a transport configuration. The entry it removes is picked by the
 * list activity's state when the click arrives; TransportConfigDeleteListener assigns
 * selectedProfile just before it shows dialog 1.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Click listener deleting the selected transport config (OK of dialog 1).
 */
final class TransportConfigDeleteConfirmListener implements DialogInterface.OnClickListener {

    /** The activity. */
    private final TransportConfigListActivity activity;

    /**
     * Creates a new instance of the listener.
     *
     * @param activity the associated activity
     */
    TransportConfigDeleteConfirmListener(TransportConfigListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is not checked; any click on this listener deletes the selected
        // config.
        activity.deleteSelectedProfile();
    }
}
