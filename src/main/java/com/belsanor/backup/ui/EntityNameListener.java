package com.belsanor.backup.ui;

import com.belsanor.backup.widget.PasswordListener2;

/**
 * Passes a confirmed password on to the entity list activity.
 */
final class EntityNameListener implements PasswordListener2 {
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
