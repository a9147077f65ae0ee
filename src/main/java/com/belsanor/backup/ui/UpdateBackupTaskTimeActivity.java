/*
 * Edits the schedule of a stored backup task (time of day, weekdays and how many backups to keep)
 * and saves it with a TimeSaveTask. Edits go into working fields, and onOkClick copies them into
 * the task before starting the save. Once the save is done, onTaskSaved chooses the next screen.
 * Depending on transport availability and running tasks, that is the task list, the execution
 * screen, or a dialog asking whether to run the backup now. The task and any save task are
 * retained across configuration changes, and the save task is attached and detached with each
 * instance.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DaysOfWeek;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.service.BackupService;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.WeekdayPickerDialog;

public class UpdateBackupTaskTimeActivity extends Activity implements TimePickerDialog.OnTimeSetListener {

    private TextView timeSummaryView;

    private TextView weekdaysSummaryView;

    TextView counterView;

    /**
     * hour and minute are the working copy of the alarm time, changed by onTimeSet and stored by
     * onOkClick.
     */
    private int hour;

    private int minute;

    private TimeSaveTask saveTask;

    private BackupTaskHolder state;

    /**
     * A count of backups to keep, where -1 means unlimited; it is stored only by onOkClick.
     */
    int backupCount;

    public BackupTask backupTask;

    DaysOfWeek schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        state = (BackupTaskHolder) getLastNonConfigurationInstance();
        if (state != null) {
            backupTask = state.backupTask;
            saveTask = state.saveTask;
            if (saveTask != null) {
                saveTask.attach(this);
            }
        } else {
            state = new BackupTaskHolder();
            // A missing id defaults to 0; when no task loads, the screen finishes without setting
            // a result.
            final long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
            backupTask = BackupTask.loadById(getContentResolver(), taskId);
            if (backupTask == null) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_backup_time);

        // A stored counter of 0 is shown as 2. hour, minute, schedule and backupCount are working
        // copies written to the stored task only in onOkClick; across a configuration change
        // they travel in the retained task.
        backupCount = backupTask.backupCounter == 0 ? 2 : backupTask.backupCounter;
        hour = backupTask.alarmHour;
        minute = backupTask.alarmMinutes;
        schedule = backupTask.daysOfWeek;

        counterView = (TextView) findViewById(R.id.backup_task_counter);
        counterView.setText(Integer.toString(backupCount));

        timeSummaryView = (TextView) findViewById(R.id.backup_task_time_summary);

        weekdaysSummaryView = (TextView) findViewById(R.id.backup_task_weekdays_summary);

        refreshSummaries();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The working time and count are pushed into the in-memory task, not the provider, so that
        // the next instance reads them back in onCreate.
        backupTask.alarmHour = hour;
        backupTask.alarmMinutes = minute;
        backupTask.backupCounter = backupCount;
        state.backupTask = backupTask;
        state.saveTask = saveTask;
        return state;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy, so the save task stops calling into this instance; a
        // retained one was already handed on.
        if (saveTask != null) {
            saveTask.detach();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        this.hour = hourOfDay;
        this.minute = minuteOfHour;
        refreshSummaries();
    }

    public void onHomeClick(View v) {
        UiUtils.startMainActivity(this);
    }

    public void onTimeClick(View v) {
        // The picker opens on the working time and follows the device's 12/24-hour setting.
        TimePickerDialog timePicker =
                new TimePickerDialog(this, this, hour, minute, DateFormat.is24HourFormat(this));
        timePicker.show();
    }

    public void onWeekdaysClick(View v) {
        WeekdayPickerDialog dialog =
                new WeekdayPickerDialog(this, new TimeChangeListener(this), backupTask.daysOfWeek.getMask());
        dialog.show();
    }

    public void onBackupCountClick(View v) {
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new CounterDialogBuilder(this).createDialog();

            case 2:
                // Dialog 2 asks whether to run the backup now and is shown only from onTaskSaved.
                // Its buttons go to TimeDialogDismissListener and TimeDialogRunListener.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.backup_execute_confirmation_title);
                builder.setMessage(R.string.backup_execute_confirmation_message);
                builder.setCancelable(true);
                builder.setNegativeButton(getText(android.R.string.cancel), new TimeDialogDismissListener(this));
                builder.setPositiveButton(android.R.string.ok, new TimeDialogRunListener(this));
                return builder.create();

            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    final void updateCounterView() {
        // -1 stands for an unlimited number of backups
        if (backupCount != -1) {
            // Any other count, including 0, is shown as a plain number.
            counterView.setText(Integer.toString(backupCount));
        } else {
            counterView.setText(R.string.unlimited);
        }
    }

    public void onOkClick(View v) {
        backupTask.alarmHour = hour;
        backupTask.alarmMinutes = minute;
        backupTask.daysOfWeek = schedule;
        backupTask.backupCounter = backupCount;

        // A running save makes the click a no-op. A finished or absent task is replaced by a new
        // one, while a pending one is executed as it is.
        if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
                final DialogConfig dialogConfig = new DialogConfig(null, getString(R.string.account_connecting));
                saveTask = new TimeSaveTask(this, dialogConfig);
            }
            saveTask.execute(new BackupTask[] {
                backupTask
            });
        }
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    final void refreshSummaries() {
        // The time summary is formatted together with the schedule, so both lines are refreshed
        // whenever either value changes.
        timeSummaryView.setText(UiUtils.formatClock(this, hour, minute, schedule));
        weekdaysSummaryView.setText(schedule.getDaysText(this));
    }

    final void onTaskSaved() {
        if (backupTask == null) {
            finish();
        } else {
            boolean connected = ConnectivityHelper.isOnline(this);
            boolean mounted = ConnectivityHelper.isStorageMounted();
            // Storage counts as available for the transport only when it is both mounted and
            // writable.
            boolean writable = ConnectivityHelper.isStorageWritable();
            // Checked in order: a transport that cannot work with the current network and storage
            // state leads to the task list; this task already running leads to its execution
            // screen; another task running leads to the task list; otherwise the user is asked
            // whether to run now.
            if (!backupTask.getTransportType().isEnabled(connected, mounted && writable)) {
                openTaskList();
            } else if (backupTask.isRunning()) {
                Intent intent = new Intent(this, BackupTaskExecuteActivity.class);
                intent.putExtra("com.belsanor.backup.TASK_ID", backupTask.taskId);
                startActivity(intent);
                finish();
            } else if (BackupTasks.hasRunningTask(getContentResolver())) {
                openTaskList();
            } else {
                // ask whether the backup should run right now
                showDialog(2);
            }
        }
    }

    final void startBackupNow() {
        if (backupTask != null) {
            // The task is saved before the service is started with its id.
            backupTask.save(getContentResolver());
            startService(BackupService.createStartIntent(this, backupTask.taskId));
            Intent intent = new Intent(this, BackupTaskExecuteActivity.class);
            intent.putExtra("com.belsanor.backup.TASK_ID", backupTask.taskId);
            startActivity(intent);
            finish();
        }
    }

    final void openTaskList() {
        final Intent intent = new Intent(UpdateBackupTaskTimeActivity.this, BackupTaskListActivity.class);
        // The list is opened for the backup operation, filtered by this task's transport type
        // name; this screen then finishes.
        intent.putExtra("com.belsanor.backup.Operation", "backup");
        intent.putExtra("TRANSPORT_TYPE", backupTask.getTransportType().name());
        startActivity(intent);
        finish();
    }
}
