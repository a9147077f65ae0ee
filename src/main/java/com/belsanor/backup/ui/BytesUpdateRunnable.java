package com.belsanor.backup.ui;

/**
 * UI update for the progress value.
 */
final class BytesUpdateRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /** The progress. */
    private final long bytes;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     * @param bytes the progress
     */
    BytesUpdateRunnable(RestoreUiListener listener, long bytes) {
        this.listener = listener;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        // Carries the byte count from callback time, so each queued update shows its own value.
        listener.activity.handleProgress(bytes);
    }
}
