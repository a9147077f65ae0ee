package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageType;
import com.belsanor.backup.data.BackupItem;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.service.BackupService;
import com.belsanor.backup.util.UiUtils;

/**
 * Detail screen for one backup task, made of a summary tab and a tab that hosts BucketListActivity
 * for the same task id. The task is reloaded from the content resolver on every resume, and the
 * screen closes if the task is gone. Confirmation dialogs 1 and 2 hook their OK buttons to
 * listeners for running and deleting the task. The static executeTask and deleteTask helpers save
 * the task and start the service, or delete it and finish.
 */
public class BackupTaskDetailActivity extends TabActivity {
    /**
     * Read from the intent. It falls back to 0 when the extra is missing, and then loadById
     * decides whether anything is shown.
     */
    long taskId;
    /**
     * Loaded again in each onResume, so it reflects changes made while the screen was in the
     * background.
     */
    BackupTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        this.taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
        setContentView(R.layout.activity_backup_task_content);
        TabHost tabHost = getTabHost();
        TextView tab = UiUtils.createTab(this, getString(R.string.backup_task_summary));
        tabHost.addTab(tabHost.newTabSpec("summary").setIndicator(tab).setContent(R.id.tab_backup_task_summary));
        // The buckets tab runs a separate activity, so the task id is passed to it explicitly.
        Intent list = new Intent(this, BucketListActivity.class);
        list.putExtra("com.belsanor.backup.TASK_ID", this.taskId);
        list.addCategory(Intent.CATEGORY_TAB);
        tab = UiUtils.createTab(this, getString(R.string.backup_task_buckets));
        tabHost.addTab(tabHost.newTabSpec("buckets").setIndicator(tab).setContent(list));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null result (the task was deleted, or the id was unknown) closes the screen instead of
        // showing stale fields.
        this.task = BackupTask.loadById(getContentResolver(), this.taskId);
        if (this.task == null) {
            finish();
            return;
        }
        TextView textDateTime = (TextView) findViewById(R.id.backup_task_time);
        TextView textDays = (TextView) findViewById(R.id.backup_task_weekdays);
        TextView sep = (TextView) findViewById(R.id.separator);
        TextView textAlarm = (TextView) findViewById(R.id.backup_task_schedule);
        TextView textEntities = (TextView) findViewById(R.id.backup_task_entities);
        ImageView icon = (ImageView) findViewById(R.id.backup_task_transport_icon);
        TextView textTransportTitle = (TextView) findViewById(R.id.backup_task_transport_title);
        TextView textLabel = (TextView) findViewById(R.id.backup_task_transport_info);
        ImageView encrypted = (ImageView) findViewById(R.id.backup_task_encrypted);
        TextView textTime = (TextView) findViewById(R.id.backup_task_time_transport);
        // The time-transport field shows the transport display name, the same text as the
        // transport title below.
        textTime.setText(this.task.transportInfo.displayName);
        // With at least one weekday set, the date, clock, separator and days fields are all shown.
        // Otherwise the days text takes the date slot and the other three are hidden.
        if (this.task.daysOfWeek.isAnyDaySet()) {
            textDateTime.setText(UiUtils.formatDate(this, this.task.alarmHour, this.task.alarmMinutes, this.task.daysOfWeek));
            textAlarm.setText(UiUtils.formatClock(this, this.task.alarmHour, this.task.alarmMinutes, this.task.daysOfWeek));
            sep.setVisibility(View.VISIBLE);
            textDays.setText(this.task.daysOfWeek.getDaysText(this));
        } else {
            textDateTime.setText(this.task.daysOfWeek.getDaysText(this));
            textAlarm.setVisibility(View.GONE);
            sep.setVisibility(View.GONE);
            textDays.setVisibility(View.GONE);
        }
        icon.setImageResource(this.task.transportInfo.icon);
        textTransportTitle.setText(this.task.transportInfo.displayName);
        textLabel.setText(this.task.transportInfo.description);
        encrypted.setVisibility(this.task.hasPassword() ? View.VISIBLE : View.GONE);
        // Only SD card tasks build the list from their stored entities. Each entity's display name
        // is joined with ", ", so two items give "A, B" and no items give an empty string. Other
        // transports use getEntityNames.
        if (this.task.transportInfo.type.equals(StorageType.SDCARD.name())) {
            BackupItem[] items = this.task.getEntities(getContentResolver());
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < items.length; k++) {
                if (k > 0) {
                    builder.append(", ");
                }
                builder.append(items[k].getEntityType().getDisplayName(this));
            }
            textEntities.setText(builder.toString());
        } else {
            textEntities.setText(this.task.getEntityNames(this));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 1 confirms running the task and dialog 2 confirms deleting it. Both can be
        // cancelled, and cancel does nothing. Any other id goes to the default handling.
        switch (id) {
            case 1:
                AlertDialog.Builder executeMessageDialogBuilder = new AlertDialog.Builder(this);
                executeMessageDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                executeMessageDialogBuilder.setTitle(R.string.backup_execute_confirmation_title);
                executeMessageDialogBuilder.setMessage(R.string.backup_execute_confirmation_message);
                executeMessageDialogBuilder.setCancelable(true);
                executeMessageDialogBuilder.setNegativeButton(getText(android.R.string.cancel), null);
                executeMessageDialogBuilder.setPositiveButton(android.R.string.ok, new BackupTaskDetailExecuteListener(this));
                dialog = executeMessageDialogBuilder.create();
                break;
            case 2:
                AlertDialog.Builder deleteMessageDialogBuilder = new AlertDialog.Builder(this);
                deleteMessageDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                deleteMessageDialogBuilder.setTitle(R.string.location_delete_confirmation_title);
                deleteMessageDialogBuilder.setMessage(R.string.location_delete_confirmation_message);
                deleteMessageDialogBuilder.setCancelable(true);
                deleteMessageDialogBuilder.setNegativeButton(getText(android.R.string.cancel), null);
                deleteMessageDialogBuilder.setPositiveButton(android.R.string.ok, new BackupTaskDetailDeleteListener(this));
                dialog = deleteMessageDialogBuilder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(this);
    }

    // Saves the task, starts the backup service for it and opens the progress screen
    static void executeTask(BackupTaskDetailActivity activity) {
        // The task is written to the content resolver before the service is started, and the
        // service is given only the task id.
        activity.task.save(activity.getContentResolver());
        activity.startService(BackupService.createStartIntent(activity, activity.taskId));
        // The progress screen gets the same task id as the service.
        Intent intent = new Intent(activity, BackupTaskExecuteActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", activity.taskId);
        activity.startActivity(intent);
    }

    static void deleteTask(BackupTaskDetailActivity activity) {
        // The row is deleted through the task's URI. The screen then finishes, because onResume
        // would find nothing to show.
        activity.getContentResolver().delete(activity.task.getUri(), null, null);
        activity.finish();
    }
}
