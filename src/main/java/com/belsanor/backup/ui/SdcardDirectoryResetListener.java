/*
 * Reset button of the size dialog, which stores 0 as the task's maximum file size through the
 * content resolver and refreshes the size view, leaving selectedSizeIndex unchanged.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class SdcardDirectoryResetListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.backupTask.setMaxFileSize(this.activity.getContentResolver(), 0L);
        this.activity.updateFileSizeView();
    }

    SdcardDirectoryResetListener(UpdateBackupTaskSdcardDirectoryListActivity activity) 
    {
        this.activity = activity;
    }
}
