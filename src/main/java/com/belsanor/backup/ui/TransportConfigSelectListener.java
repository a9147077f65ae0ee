package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.TransportConfig;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Handles a click that opens the backups of one transport configuration.
 */
final class TransportConfigSelectListener implements View.OnClickListener {
    final TransportConfigListActivity activity;
    private final TransportConfig entity;
    private final QuickActionPopup selector;

    /**
     * @param config The transport configuration to select.
     */
    TransportConfigSelectListener(final TransportConfigListActivity target, final TransportConfig config, final QuickActionPopup popup) {
        activity = target;
        entity = config;
        selector = popup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View v) {
        // The chosen entity is recorded on the activity before openBucketList is called with the
        // same entity.
        activity.selectedProfile = entity;
        selector.dismiss();
        activity.openBucketList(entity);
    }
}
