package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.data.BackupTask;

/**
 * Bundle of task, connect task and config; every field starts null.
 */
final class SdcardSettingsHolder {
	public BackupTask backupTask;
    public ConnectTask connectTask;
    public SdcardConfig config;

    SdcardSettingsHolder() {
    }
}
