package com.belsanor.backup.ui;

import com.belsanor.backup.widget.AuthListener;

final class SmbShareListListener
    implements AuthListener
{

    SmbShareListListener(UpdateTransportConfigSmbShareListActivity updatetransportconfigsmbsharelistactivity)
    {
        activity = updatetransportconfigsmbsharelistactivity;
    }

    /**
     * The credentials go onto the shared config before the reload, so the new share load uses
     * them.
     */
    @Override
    public final void onCredentials(String s, String s1)
    {
        activity.config.setUsername(s);
        activity.config.setPassword(s1);
        activity.loadShares();
    }

    final UpdateTransportConfigSmbShareListActivity activity;
}
