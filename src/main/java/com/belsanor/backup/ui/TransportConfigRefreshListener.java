package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Click listener for refreshing the list of available transport configs.
 */
final class TransportConfigRefreshListener implements DialogInterface.OnClickListener {

    /** The activity. */
    private final TransportConfigListActivity activity;

    /**
     * Creates a new instance of the listener.
     *
     * @param activity the associated activity
     */
    TransportConfigRefreshListener(TransportConfigListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is not checked; any click on this listener reloads the transport
        // configs.
        activity.refreshTransportConfigs();
    }
}
