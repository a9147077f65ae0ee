/*
 * Passes text from a rename prompt to the backup-task screen's bucket rename.
 */
package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.RenameListener;

final class BackupTaskExecuteInputListener
    implements RenameListener
{

    BackupTaskExecuteInputListener(BackupTaskExecuteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onRename(String s)
    {
        // Null or empty input is skipped; whitespace-only input passes and is trimmed to empty.
        if(!TextUtils.isEmpty(s))
            BackupTaskExecuteActivity.renameBucket(activity, s.trim());
    }

    final BackupTaskExecuteActivity activity;
}
