/*
 * Credential callback for the share list screen that stores the username and password on the
 * activity's config before startLoadTask, so the reload connects with them.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.AuthListener;

final class SmbShareSaveListener implements AuthListener {
    final UpdateBackupTaskSmbShareListActivity activity;

    @Override
    public final void onCredentials(String username, String password) {
        this.activity.config.setUsername(username);
        this.activity.config.setPassword(password);
        this.activity.startLoadTask();
    }

    SmbShareSaveListener(UpdateBackupTaskSmbShareListActivity activity) {
        this.activity = activity;
    }
}
