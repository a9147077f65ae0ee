/*
 * Deletes one backup task's row through the content resolver in the background part of a
 * ProgressTask, then recomputes the alarm schedule from the tasks that remain.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.ProgressTask;

final class DeleteBackupTaskTask extends ProgressTask {
    @Override
    protected final Object runInBackground(Object activity, Object... params) {
        BackupTaskListActivity listActivity = (BackupTaskListActivity) activity;
        // Only the first parameter is used.
        BackupTask task = ((BackupTask[]) params)[0];
        listActivity.getContentResolver().delete(task.getUri(), null, null);
        //reschedule the remaining backup tasks
        BackupTasks.scheduleAlarm(listActivity);
        return null;
    }

    DeleteBackupTaskTask(BackupTaskListActivity owner) {
        super(owner, null);
    }
}
