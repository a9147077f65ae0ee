/*
 * Pairs a backup task with its time save task; both fields start null.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.data.BackupTask;

final class BackupTaskHolder
{

    BackupTask backupTask;
    TimeSaveTask saveTask;
}
