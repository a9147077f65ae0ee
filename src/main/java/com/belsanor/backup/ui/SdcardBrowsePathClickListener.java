/*
 * Click handler that passes the clicked view to the SD card settings activity's onBrowsePathClick,
 * so all the handling stays in the activity.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class SdcardBrowsePathClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
       	this.activity.onBrowsePathClick(view);
    }

    SdcardBrowsePathClickListener(UpdateBackupTaskSdcardSettingActivity activity) {
        this.activity = activity;
    }

    final UpdateBackupTaskSdcardSettingActivity activity;
}
