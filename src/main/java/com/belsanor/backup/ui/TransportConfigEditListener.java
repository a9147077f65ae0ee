package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.TransportConfig;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Handles a click that asks to delete one transport configuration (dialog 1).
 */
final class TransportConfigEditListener implements View.OnClickListener {
    final TransportConfigListActivity activity;
    private final TransportConfig entity;
    private final QuickActionPopup selector;

    TransportConfigEditListener(final TransportConfigListActivity target, final TransportConfig c, final QuickActionPopup s) {
        activity = target;
        entity = c;
        selector = s;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View v) {
        // showDialog(1) carries no entity, so selectedProfile is assigned first for the dialog to
        // read.
        activity.selectedProfile = entity;
        selector.dismiss();
        activity.showDialog(1);
    }
}
