package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordRepeatListener;

/**
 * Passes a confirmed password on to the entity list activity.
 */
final class EntityNameListener implements PasswordRepeatListener {
    final UpdateBackupTaskEntityListActivity activity;

    EntityNameListener(final UpdateBackupTaskEntityListActivity target) {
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
