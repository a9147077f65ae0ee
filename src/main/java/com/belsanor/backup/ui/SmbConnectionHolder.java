package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.boxnet.ConnectTask;

/**
 * SMB config and connect task pair; fields start null and the byte argument is ignored.
 */
final class SmbConnectionHolder
{

    private SmbConnectionHolder()
    {
    }

    SmbConnectionHolder(byte byte0)
    {
        this();
    }

    public SmbConfig account;
    public ConnectTask settings;
}
