package com.belsanor.backup.service;

import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.contacts.EntityType;

/**
 * Callbacks from RestoreWorker and ProgressTracker. onProgress receives bytes since the previous
 * report, not a running total.
 */
public interface BackupListener {

    void onFinished();

    void onProgress(long bytes);

    void onEntityStarted(EntityType entityType);

    void onEntityResult(EntityType entityType, boolean success);

    void onSummary(BackupResult backupResult);

    void onError(String message);
}
