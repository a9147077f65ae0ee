/*
 * Plain bundle of a connect task, an SMB config and a backup task; all three public fields start
 * null.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.data.BackupTask;

final class SmbSettingsHolder {
    public ConnectTask connectTask;
    public SmbConfig config;
    public BackupTask backupTask;


    SmbSettingsHolder() {

    }
}
