package com.belsanor.backup.ui;

import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.data.BackupTask;

/**
 * Groups the state of the Box.net setting screen: the task, its config, the ticket and the three
 * requests.
 */
final class BoxnetSettingHolder {
    BackupTask task;
    BoxNetConfig config;
    ConnectTask authTask;
    String ticket;
    BoxnetTokenTask tokenTask;
    BoxnetSessionTask sessionTask;
    BoxnetAccountTask accountTask;
}
