/*
 * Content observer that refreshes the backup-task screen whenever the watched data changes; its
 * no-argument Handler binds to the creating thread's looper.
 */
package com.belsanor.backup.ui;

import android.database.ContentObserver;
import android.os.Handler;

final class BackupTaskExecuteObserver extends ContentObserver
{

    public BackupTaskExecuteObserver(BackupTaskExecuteActivity activity)
    {
        super(new Handler());
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean flag)
    {
        activity.refresh();
    }

    final BackupTaskExecuteActivity activity;
}
