package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.BackupResult;

/**
 * UI update for the restore summary.
 */
final class RestoreErrorRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /** The result. */
    private final BackupResult error;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     * @param error the result
     */
    RestoreErrorRunnable(RestoreUiListener listener, BackupResult error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        // Passes the whole result to handleSummary on the UI thread, once for every summary
        // reported.
        listener.activity.handleSummary(error);
    }
}
