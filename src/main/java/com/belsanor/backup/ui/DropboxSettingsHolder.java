/*
 * Mutable holder whose public fields callers fill in and read directly; it has no behaviour of its
 * own.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.boxnet.ConnectTask;

/**
 * Holds the account, connect task and config for one settings screen; fields start null.
 */
final class DropboxSettingsHolder
{

    public TransportConfig account;
    public ConnectTask authTask;
    public DropboxConfig config;
}
