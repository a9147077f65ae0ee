/*
 * Plain mutable holder with public fields and no methods, so callers read and write each field
 * directly.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.data.BackupTask;

/**
 * Groups a backup task with its Dropbox config and connection settings.
 */
final class DropboxState {
    public BackupTask task;
    public DropboxConfig config;
    public ConnectTask connectTask;
}
