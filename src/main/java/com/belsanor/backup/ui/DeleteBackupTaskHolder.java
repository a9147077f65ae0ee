package com.belsanor.backup.ui;

/**
 * The byte marker constructor is the only one reachable from outside; the marker value is ignored.
 */
final class DeleteBackupTaskHolder {
    DeleteBackupTaskTask deleteTask;

    private DeleteBackupTaskHolder() {}

    DeleteBackupTaskHolder(byte marker) {
        this();
    }
}
