/*
 * Receives credentials from an auth prompt, stores them on the share-list screen's SMB config,
 * then reloads the shares.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.AuthListener;

final class SmbShareListListener
    implements AuthListener
{

    SmbShareListListener(UpdateTransportConfigSmbShareListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCredentials(String username, String password)
    {
        activity.config.setUsername(username);
        activity.config.setPassword(password);
        // The credentials are set first, so the reload connects with them.
        activity.loadShares();
    }

    final UpdateTransportConfigSmbShareListActivity activity;
}
