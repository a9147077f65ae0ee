/*
 * Forwards the password from a repeat-password prompt unchanged to
 * UpdateBackupTaskEntityListActivity.setPassword; the listener keeps no copy.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordRepeatListener;

/**
 * Passes a confirmed password on to the entity list activity.
 */
final class EntityPasswordListener implements PasswordRepeatListener {
    /**
     * Set once at construction; this is the activity that receives the password.
     */
    final UpdateBackupTaskEntityListActivity activity;

    EntityPasswordListener(final UpdateBackupTaskEntityListActivity target) {
        activity = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPasswordConfirmed(final String password) {
        activity.setPassword(password);
    }
}
