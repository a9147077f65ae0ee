package com.belsanor.backup.ui;

import android.content.DialogInterface;

/**
 * Deletes the selected directory for any button. Which button was pressed is ignored.
 */
final class SdcardDialogClickListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    SdcardDialogClickListener(final UpdateBackupTaskSdcardDirectoryListActivity target) {
        activity = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        UpdateBackupTaskSdcardDirectoryListActivity.deleteSelectedDirectory(activity);
    }
}
