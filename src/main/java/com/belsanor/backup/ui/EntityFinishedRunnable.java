package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.EntityType;

/**
 * UI update when entity restore succeeded or failed.
 */
final class EntityFinishedRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /** The entity. */
    private final EntityType entity;

    /** If the entity restore succeeded. */
    private final boolean success;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     * @param entity the entity
     * @param success operation status
     */
    EntityFinishedRunnable(RestoreUiListener listener, EntityType entity, boolean success) {
        this.listener = listener;
        this.entity = entity;
        this.success = success;
    }

    @Override
    public final void run() {
        // Success and failure share one runnable; the flag captured at callback time tells
        // handleEntityResult which one occurred.
        listener.activity.handleEntityResult(entity, success);
    }
}
