package com.belsanor.backup.ui;

import com.belsanor.backup.data.BackupTask;

/**
 * Mutable pair of a backup task and its save task; both fields start null.
 */
final class BackupTaskHolder
{

    private BackupTaskHolder()
    {
    }

    /**
     * The byte argument is ignored.
     */
    BackupTaskHolder(byte byte0)
    {
        this();
    }

    BackupTask account;
    TimeSaveTask task;
}
