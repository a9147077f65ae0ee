/*
 * Holds an FTP config, its transport account and a connect task; all three fields start null.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.boxnet.ConnectTask;

final class ConfigHolder
{

    ConfigHolder()
    {
    }

    public ConnectTask connectTask;
    public FtpConfig config;
    public TransportConfig account;
}
