package com.belsanor.backup.service;

/**
 * Polled by BackupWorker between entities and forwarded by ProgressTracker.isCancelled.
 */
public interface CancelSignal {

    boolean isCancelled();
}
