package com.belsanor.backup.ui;

import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.boxnet.ConnectTask;

/**
 * Groups the FTP config with its account and connect task; fields start null.
 */
final class ConfigHolder
{

    private ConfigHolder()
    {
    }

    ConfigHolder(byte byte0)
    {
        this();
    }

    public ConnectTask settings;
    public FtpConfig config;
    public TransportConfig account;
}
