/*
 * Tracks and reports the progress and result of the entity currently being processed. Callers add
 * byte counts through addProgress, which folds them into bytesDone and forwards at most one delta
 * per second to the BackupListener. setSuccess records the outcome on currentItem and tells the
 * listener. Cancellation queries go straight to the CancelSignal. currentItem must be set before
 * setSuccess is called.
 */
package com.belsanor.backup.service;

import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.TaskProgress;

/**
 * Per-entity progress and result reporter. RestoreWorker sets currentItem and zeroes bytesDone and
 * lastReportedBytes before each entity.
 */
final class ProgressTracker implements TaskProgress {

    private final CancelSignal cancelSignal;
    private final BackupListener listener;
    private long lastReportTime;
    long lastReportedBytes;
    ProgressTracker(CancelSignal signal, BackupListener listener) {
        this.cancelSignal = signal;
        this.listener = listener;
    }

    BackupEntity currentItem;

    long bytesDone;

    @Override
    public final void setSuccess(boolean success) {
        // Resetting the clock here means the next progress report comes at least one second after
        // a result.
        this.lastReportTime = System.currentTimeMillis();
        this.currentItem.setEnabled(success);
        this.listener.onEntityResult(this.currentItem.getType(), success);
    }

    @Override
    public final void addProgress(long bytes) {
        this.bytesDone += bytes;
        long currentTime = System.currentTimeMillis();
        // Report progress at most once per second
        if (currentTime - this.lastReportTime >= 1000) {
            this.lastReportTime = currentTime;
            long delta = this.bytesDone - this.lastReportedBytes;
            this.lastReportedBytes = this.bytesDone;
            this.listener.onProgress(delta);
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelSignal.isCancelled();
    }
}
