package com.belsanor.backup.ui;

/**
 * Holds the running delete task across configuration changes.
 */
final class DeleteBackupTaskHolder {
    DeleteBackupTaskTask deleteTask;

    DeleteBackupTaskHolder() {}
}
