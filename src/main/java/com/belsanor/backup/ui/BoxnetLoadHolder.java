package com.belsanor.backup.ui;

import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.boxnet.ConnectTask;

/**
 * Keeps the Boxnet screen's config, ticket and running load tasks together; all start null.
 */
final class BoxnetLoadHolder
{

    ConnectTask authTask;
    TransportConfig account;
    BoxNetConfig config;
    BoxnetTokenLoadTask tokenTask;
    String ticket;
    BoxnetSessionLoadTask sessionTask;
    BoxnetAccountLoadTask accountTask;
}
