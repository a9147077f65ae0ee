/*
 * Receives credentials from an auth prompt, copies them into the activity's config when it is an
 * SmbConfig, and then reconnects the bucket list activity.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.widget.AuthListener;

final class BucketBackupReconnectListener implements AuthListener {

    final BucketListBackupActivity activity;

    @Override
    public final void onCredentials(String username, String password) {
        // Credentials are stored only for SMB configs. The reconnect runs for every config type.
        if (activity.config instanceof SmbConfig) {
            SmbConfig s = (SmbConfig) activity.config;
            s.setUsername(username);
            s.setPassword(password);
        }
        // This runs after the setters, so an SMB reconnect uses the new username and password.
        BucketListBackupActivity.reconnect(activity);
    }

    BucketBackupReconnectListener(
            BucketListBackupActivity activity) {
        this.activity = activity;
    }
}
