package com.belsanor.backup.ui;

/**
 * UI update for backup task completion.
 */
final class RestoreCompleteRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     */
    RestoreCompleteRunnable(RestoreUiListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Carries no data; only signals completion to the activity on the UI thread.
        listener.activity.handleFinished();
    }
}
