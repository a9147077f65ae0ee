/*
 * Carries a BackupResult from RestoreUiListener to RestoreActivity.handleSummary; the activity is
 * read through the listener when run executes, not when the runnable is built.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.BackupResult;

/**
 * UI update for the restore summary.
 */
final class RestoreSummaryRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /** The result. */
    private final BackupResult result;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     * @param result the result
     */
    RestoreSummaryRunnable(RestoreUiListener listener, BackupResult result) {
        // The listener must hold its activity by the time run is called.
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        // Passes the whole result to handleSummary on the UI thread, once for every summary
        // reported.
        listener.activity.handleSummary(result);
    }
}
