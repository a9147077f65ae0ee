/*
 * Takes credentials from an auth prompt and stores them on the activity's config when that config
 * is an SMB config, then reloads the selected bucket.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.widget.AuthListener;

final class BucketBackupRefreshListener implements AuthListener {

    final BucketListBackupActivity activity;

    @Override
    public final void onCredentials(String username, String password) {
        if (activity.config instanceof SmbConfig) {
            SmbConfig s = (SmbConfig) activity.config;
            s.setUsername(username);
            s.setPassword(password);
        }
        // The refresh runs whatever the config type. Only SMB configs take the new credentials.
        activity.refreshBuckets(activity.selectedBucket);
    }

    BucketBackupRefreshListener(
            BucketListBackupActivity activity) {
        this.activity = activity;
    }
}
