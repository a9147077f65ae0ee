/*
 * Confirm button of the size dialog, which saves the FILE_SIZE_LIMITS entry at selectedSizeIndex
 * as the task's maximum file size through the content resolver, then refreshes the size view.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class SdcardDirectoryConfirmListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The index must lie within FILE_SIZE_LIMITS, or the array access throws.
        this.activity.backupTask.setMaxFileSize(this.activity.getContentResolver(), UpdateBackupTaskSdcardDirectoryListActivity.FILE_SIZE_LIMITS[this.activity.selectedSizeIndex]);
        this.activity.updateFileSizeView();
    }

    SdcardDirectoryConfirmListener(UpdateBackupTaskSdcardDirectoryListActivity activity) {
        this.activity = activity;
    }
}
