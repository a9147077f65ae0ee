package com.belsanor.backup.service;

import android.content.ContentResolver;

import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.data.BackupItem;
import com.belsanor.backup.data.BackupTask;

/**
 * Passes byte progress to the current item, the task row and the notification, at most once per
 * second.
 */
final class ProgressReporter implements TaskProgress {
	private long lastReportTime;
    private final BackupNotifier notifier;
    private final ContentResolver resolver;
    private BackupTask backup;
    private BackupItem currentItem;
    private final CancelSignal cancelSignal;
    /**
     * bytesDone counts all bytes of the current item. bytesReported is the part already written to
     * the rows, so each report adds only the difference.
     */
    private long bytesDone;
    private long bytesReported;

    ProgressReporter(BackupNotifier notifier, ContentResolver contentResolver, CancelSignal cancelSignal) {
        this.notifier = notifier;
        this.resolver = contentResolver;
        this.cancelSignal = cancelSignal;
    }

    final void setBackup(BackupTask backup) {
        this.backup = backup;
    }

    /**
     * The counters reset for each item, but the throttle time carries over.
     */
    final void setCurrentItem(BackupItem currentItem) {
        this.currentItem = currentItem;
        this.bytesDone = 0;
        this.bytesReported = 0;
    }

    @Override
    public final void setSuccess(boolean success) {
        this.lastReportTime = System.currentTimeMillis();
        if (this.currentItem != null) {
            this.currentItem.markFinished(this.resolver, success);
        }
        if (this.backup != null) {
            // The unreported rest up to the item's full length is added here. For example, length
            // 1000 with 600 reported adds 400. Without a current item the unreported bytes are added.
            long left = (this.currentItem != null ? this.currentItem.length : this.bytesDone) - this.bytesReported;
            this.backup.addProgressDone(this.resolver, left);
            this.notifier.showProgress(this.backup);
        }
    }

    @Override
    public final void addProgress(long delta) {
    	// Bytes keep accumulating while throttled and go out with the next report.
    	bytesDone += delta;
        long now = System.currentTimeMillis();
        // Report at most once per second
        if (now - this.lastReportTime < 1000) {
            return;
        }
        
        this.lastReportTime = now;

        long left = this.bytesDone - this.bytesReported;
        this.bytesReported = this.bytesDone;
        if (this.currentItem != null) {
            this.currentItem.addProgress(this.resolver, left);
        }
        if (this.backup != null) {
            this.backup.addProgressDone(this.resolver, left);
            this.notifier.showProgress(this.backup);
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelSignal.isCancelled();
    }
}
