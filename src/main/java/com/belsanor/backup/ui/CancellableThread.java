package com.belsanor.backup.ui;

import com.belsanor.backup.service.RestoreWorker;
import com.belsanor.backup.service.CancelSignal;

/**
 * Thread wrapper for cancelling the download.
 */
final class CancellableThread extends Thread implements CancelSignal {

    /** Whether the downloader has been cancelled. */
    private boolean stopped = false;

    /** The routine performing the actual work. */
    private final RestoreWorker runner;

    /**
     * Creates a new instance of the class.
     *
     * @param runner the download task
     */
    public CancellableThread(RestoreWorker runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
        // Passes itself as the CancelSignal, so the worker can check isCancelled.
        runner.execute(this);
    }

    /**
     * Cancels the thread and waits for it to finish.
     */
    public final void cancel() {
        // Writes and reads of the flag both lock this, so the worker thread sees the change.
        synchronized (this) {
            stopped = true;
        }

        try {
            // Blocks until runner.execute returns; calling cancel from this same thread would wait
            // forever.
            join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final boolean isCancelled() {
        synchronized (this) {
            return stopped;
        }
    }
}
