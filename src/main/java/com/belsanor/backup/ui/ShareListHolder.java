package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.data.TransportConfig;

/**
 * Account and SMB config pair; the byte constructor argument is ignored.
 */
final class ShareListHolder
{

    private ShareListHolder()
    {
    }

    ShareListHolder(byte byte0)
    {
        this();
    }

    public TransportConfig account;
    public SmbConfig config;
}
