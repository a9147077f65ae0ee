/*
 * Holds the task, FTP configuration and connect task of the FTP setting screen in public fields,
 * with no logic of its own.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.data.BackupTask;

final class FtpState {
    public BackupTask task;
    public FtpConfig config;
    public ConnectTask connectTask;
}
