/*
 * Quick action popup handler on the transport configuration list, built with the one configuration
 * its row stands for. A click records that configuration on the activity, closes the popup and
 * opens managed dialog 1, whose confirm step works from the recorded selection.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.TransportConfig;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Handles a click that asks to delete one transport configuration (dialog 1).
 */
final class TransportConfigDeleteListener implements View.OnClickListener {
    final TransportConfigListActivity activity;
    private final TransportConfig config;
    private final QuickActionPopup popup;

    TransportConfigDeleteListener(final TransportConfigListActivity target, final TransportConfig config, final QuickActionPopup popup) {
        activity = target;
        this.config = config;
        this.popup = popup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View v) {
        // showDialog(1) carries no entity, so selectedProfile is assigned first for the dialog to
        // read.
        activity.selectedProfile = config;
        popup.dismiss();
        activity.showDialog(1);
    }
}
