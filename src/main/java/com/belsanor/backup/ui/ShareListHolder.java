package com.belsanor.backup.ui;

import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.data.TransportConfig;

/**
 * Account and SMB config pair; fields start null.
 */
final class ShareListHolder
{

    ShareListHolder()
    {
    }

    public TransportConfig account;
    public SmbConfig config;
}
