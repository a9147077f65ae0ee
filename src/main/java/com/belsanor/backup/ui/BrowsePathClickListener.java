/*
 * Forwards every click on its view, together with that view, to onBrowsePathClick of the FTP
 * setting activity given at construction.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class BrowsePathClickListener implements View.OnClickListener {
    final UpdateBackupTaskFtpSettingActivity activity;

    BrowsePathClickListener(final UpdateBackupTaskFtpSettingActivity target) {
        activity = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View view) {
        activity.onBrowsePathClick(view);
    }
}
