/*
 * Dialog item listener that only records the tapped index in selectedSizeIndex;
 * SdcardDirectoryConfirmListener later maps that index through FILE_SIZE_LIMITS and saves it.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class SdcardDirectoryChoiceListener implements DialogInterface.OnClickListener {
    final UpdateBackupTaskSdcardDirectoryListActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.selectedSizeIndex = which;
    }

    SdcardDirectoryChoiceListener(UpdateBackupTaskSdcardDirectoryListActivity activity)
    {
        this.activity = activity;
    }
}
