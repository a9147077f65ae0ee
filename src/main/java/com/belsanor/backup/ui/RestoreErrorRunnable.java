package com.belsanor.backup.ui;

/**
 * UI update for an error message.
 */
final class RestoreErrorRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /** The message. */
    private final String message;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     * @param message the message
     */
    RestoreErrorRunnable(RestoreUiListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        // The message is passed exactly as reported; a null message reaches handleError unchanged.
        listener.activity.handleError(message);
    }
}
