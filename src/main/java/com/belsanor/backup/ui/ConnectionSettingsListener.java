/*
 * Takes a username and password from an auth prompt, stores them on the activity's config when it
 * is an SmbConfig, then reloads the bucket list at the selected bucket.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.widget.AuthListener;

final class ConnectionSettingsListener implements AuthListener {
  
  @Override
  public final void onCredentials(final String username, final String password) {
    if (activity.config instanceof SmbConfig) {
      final SmbConfig smb = (SmbConfig) activity.config;
      smb.setUsername(username);
      smb.setPassword(password);
    }
    // This runs for every config type, so non-SMB configs reload with their credentials unchanged.
    activity.refreshBuckets(activity.selectedBucket);
  }
  
  final BucketListRestoreActivity activity;
  
  ConnectionSettingsListener(final BucketListRestoreActivity activity) {
    this.activity = activity;
  }
}
