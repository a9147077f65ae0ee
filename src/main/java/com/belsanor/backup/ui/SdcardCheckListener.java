package com.belsanor.backup.ui;

import android.view.View;
import android.widget.CheckBox;

/**
 * Handles the SD card checkbox and reads its state after the click has toggled it.
 */
final class SdcardCheckListener implements View.OnClickListener {
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    SdcardCheckListener(final UpdateBackupTaskSdcardDirectoryListActivity target) {
        activity = target;
    }

    @Override
    public final void onClick(final View view) {
        final CheckBox checkBox = (CheckBox) view;
        final boolean isEnabled = checkBox.isChecked();
        // Checking opens the size dialog. Unchecking stores a max file size of 0 and refreshes the size
        // view.
        if (isEnabled) {
            UpdateBackupTaskSdcardDirectoryListActivity.showFileSizeDialog(activity);
        } else {
            activity.backupTask.setMaxFileSize(activity.getContentResolver(), 0L);
            activity.updateFileSizeView();
        }
    }
}
