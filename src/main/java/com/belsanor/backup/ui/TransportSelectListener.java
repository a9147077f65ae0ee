package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.TransportConfig;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Listener for editing a transport configuration.
 */
final class TransportSelectListener implements View.OnClickListener {

    /** Activity. */
    private final TransportConfigListActivity activity;

    /** Selected transport. */
    private final TransportConfig transport;

    /** List dialog. */
    private final QuickActionPopup dialog;

    TransportSelectListener(TransportConfigListActivity activity, TransportConfig transport,
            QuickActionPopup dialog) {
        this.activity = activity;
        this.transport = transport;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selection is stored before the dialog call and callback, so editProfile can also
        // read activity.selectedProfile.
        activity.selectedProfile = transport;
        dialog.dismiss();
        activity.editProfile(transport);
    }
}
