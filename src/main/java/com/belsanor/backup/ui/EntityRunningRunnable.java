package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.EntityType;

/**
 * UI update for starting entity restore.
 */
final class EntityRunningRunnable implements Runnable {

    /** The listener. */
    final RestoreUiListener listener;

    /** The entity. */
    private final EntityType entity;

    /**
     * Creates a new task.
     *
     * @param listener the listener
     * @param entity the entity
     */
    EntityRunningRunnable(RestoreUiListener listener, EntityType entity) {
        this.listener = listener;
        this.entity = entity;
    }

    @Override
    public final void run() {
        // The entity type is captured when the callback fired and handled later on the UI thread.
        listener.activity.handleEntityStarted(entity);
    }
}
