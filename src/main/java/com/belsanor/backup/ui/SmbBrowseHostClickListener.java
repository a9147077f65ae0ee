/*
 * Click handler that passes the clicked view to the SMB settings activity's onBrowseHostClick and
 * holds no state besides that activity.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class SmbBrowseHostClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        this.activity.onBrowseHostClick(view);
    }

    SmbBrowseHostClickListener(UpdateBackupTaskSmbSettingActivity activity) {
        this.activity = activity;
    }

    final UpdateBackupTaskSmbSettingActivity activity;
}
