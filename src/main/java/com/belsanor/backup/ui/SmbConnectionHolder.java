package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.boxnet.ConnectTask;

/**
 * SMB config and connect task pair; fields start null.
 */
final class SmbConnectionHolder
{

    SmbConnectionHolder()
    {
    }

    public SmbConfig config;
    public ConnectTask connectTask;
}
