package com.belsanor.backup.service;

/**
 * Polled by RestoreWorker between entities and forwarded by ProgressTracker.isCancelled.
 */
public interface CancelSignal {

    boolean isCancelled();
}
