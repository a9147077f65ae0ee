/*
 * Background save of a backup task's time. The worker step refuses the save when another task
 * shares a weekday and has an alarm hour within one hour of this one. Otherwise it writes the task
 * through the content resolver and reschedules alarms. onResult then toasts the busy or failure
 * message, or calls onTaskSaved on success.
 */
package com.belsanor.backup.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

final class TimeSaveTask extends ProgressTask {
    @Override
	protected final void onResult(Context context, Object result) 
    {
    	UpdateBackupTaskTimeActivity activity = (UpdateBackupTaskTimeActivity) context;
        TimeSaveResult saveResult = (TimeSaveResult) result;
        super.onResult(activity, saveResult);

        // A null result is reported as a connection failure.
        if (saveResult == null) {
            Toast.makeText(activity, R.string.error_connect_failed, Toast.LENGTH_LONG).show();
        } else if (saveResult.status != 1) {
            Toast.makeText(activity, saveResult.message, Toast.LENGTH_LONG).show();
        } else {
        	activity.onTaskSaved();
        }
    }

    @Override
    protected final Object runInBackground(Object activity, Object... params) 
    {
        return TimeSaveTask.validateAndSave((UpdateBackupTaskTimeActivity) activity, (BackupTask[]) params);
    }

    private static TimeSaveResult validateAndSave(UpdateBackupTaskTimeActivity activity, BackupTask... tasks) 
    {
        BackupTask backupTask = tasks[0];
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(BackupTasks.contentUri, BackupTasks.columns, null, null, null);
        // With a null cursor the conflict check is skipped and the save still goes ahead.
        if (cursor != null) {
            try {
                // Rewinding to -1 lets the moveToNext loop start at the first row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    BackupTask entry = new BackupTask(cursor);
                    // For example, this task at hour 8 on Monday clashes with another Monday task
                    // at 7, 8 or 9 but not at 10, and never with itself, which is matched by
                    // taskId; hours 0 and 23 count as far apart, since only plain plus or minus
                    // one is checked.
                    if (entry.taskId != backupTask.taskId && (entry.alarmHour == backupTask.alarmHour || entry.alarmHour == backupTask.alarmHour - 1 || entry.alarmHour == backupTask.alarmHour + 1) && backupTask.daysOfWeek.intersects(entry.daysOfWeek.getMask())) {
                        return new TimeSaveResult(activity.getString(R.string.time_busy));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        resolver.update(backupTask.getUri(), backupTask.toContentValues(), null, null);
        BackupTasks.scheduleAlarm(activity);
        return new TimeSaveResult();
    }

    public TimeSaveTask(UpdateBackupTaskTimeActivity activity, DialogConfig config) 
    {
        super(activity, config);
    }
}
