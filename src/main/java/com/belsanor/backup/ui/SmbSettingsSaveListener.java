/*
 * Credential callback for the SMB settings screen that writes the entered username and password
 * into the activity's config before starting the connect task, so that task sees the new
 * credentials.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.widget.AuthListener;

final class SmbSettingsSaveListener implements AuthListener {
    final UpdateBackupTaskSmbSettingActivity activity;

    @Override
    public final void onCredentials(String username, String password)
    {
        this.activity.config.setUsername(username);

        this.activity.config.setPassword(password);

        this.activity.startConnectTask();
    }

    SmbSettingsSaveListener(UpdateBackupTaskSmbSettingActivity activity)
    {
        this.activity = activity;
    }
}
