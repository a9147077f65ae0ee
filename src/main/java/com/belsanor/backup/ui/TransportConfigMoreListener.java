/*
 * Each bind of a configuration row installs a new instance holding that row's configuration. A
 * click on the more icon therefore always uses the data of the row as last bound.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.TransportConfig;

/**
 * Passes the clicked view and this row's configuration to TransportConfigListActivity.showQuickActions.
 */
final class TransportConfigMoreListener implements View.OnClickListener {
    final TransportConfigCursorAdapter adapter;
    private final TransportConfig config;

    TransportConfigMoreListener(final TransportConfigCursorAdapter target, final TransportConfig config) {
        adapter = target;
        this.config = config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        adapter.activity.showQuickActions(view, config);
    }
}
