package com.belsanor.backup.util;

/**
 * An interface that can be used by long-running local I/O operations
 * to check if the operation should be cancelled. If so, the I/O thread
 * should cleanly exit.
 */
public interface Cancellable {
    /**
     * Check whether the long-running local I/O operation should be cancelled.
     */
    boolean isCancelled();
}
