/*
 * Click handler that passes the clicked view to the SMB settings activity's onBrowsePathClick, the
 * path counterpart of the host handler.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class SmbBrowsePathClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        this.activity.onBrowsePathClick(view);
    }

    SmbBrowsePathClickListener(UpdateBackupTaskSmbSettingActivity activity) {
        this.activity = activity;
    }

    final UpdateBackupTaskSmbSettingActivity activity;
}
