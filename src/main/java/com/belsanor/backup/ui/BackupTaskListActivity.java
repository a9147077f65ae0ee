/*
 * Lists the backup tasks of one transport type, given by the TRANSPORT_TYPE extra and sorted by
 * start_time. From a list click, the context menu, the options menu or a quick-action popup, the
 * user can run, view, edit, rename, add or delete a task. Each entry point first sets selectedTask
 * from the cursor row, and the dialogs and static helpers later act on that field. Running passes
 * runTask's checks (enabled entities, transport availability, running state) and a confirmation
 * dialog. Then startBackup resets the task, starts BackupService and opens
 * BackupTaskExecuteActivity. Deletion runs in a DeleteBackupTaskTask that is carried across
 * configuration changes by DeleteBackupTaskHolder.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.service.BackupService;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.ContentQueryHandler;
import com.belsanor.backup.util.CursorListener;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.RenameBucketDialog;

import java.io.IOException;
import java.io.StreamCorruptedException;

import lib.quickaction.popup.QuickActionItem;
import lib.quickaction.popup.QuickActionPopup;

public class BackupTaskListActivity extends ListActivity implements
        CursorListener {
    /**
     * Returned from onRetainNonConfigurationInstance so a delete still in progress survives
     * recreation.
     */
    private DeleteBackupTaskHolder state;
    private BackupTaskListAdapter adapter;
    /**
     * Shared by the menus, dialogs and static helpers, so whichever row was picked last before a
     * dialog opens is the one acted upon.
     */
    BackupTask selectedTask;

    /**
     * Must equal the name of a TransportType constant exactly, because TransportType.valueOf
     * throws IllegalArgumentException for any other string.
     */
    private String transportType;

    /**
     * Delete runner; it is null until the first delete and is attached to and detached from each
     * activity instance.
     */
    private DeleteBackupTaskTask runner;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BackupTaskListActivity.class);

        // Sets the Operation extra. Callers add TRANSPORT_TYPE (TransportType.backupIntent), which
        // onCreate requires.
        intent.putExtra("com.belsanor.backup.Operation", "backup");

        return intent;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Without a transport type there is nothing to filter on, so the screen closes.
        transportType = intent.getStringExtra("TRANSPORT_TYPE");
        if (transportType == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_backup_tasks);

        boolean resumed;
        state = (DeleteBackupTaskHolder) getLastNonConfigurationInstance();
        resumed = (state != null);
        if (resumed) {
            runner = state.deleteTask;
            if (runner != null) {
                // Rebinds a delete still in progress to this instance so its callbacks reach a
                // live activity.
                runner.attach(this);
            }
        } else {
            state = new DeleteBackupTaskHolder();
        }

        adapter = new BackupTaskListAdapter(this, this);
        setListAdapter(adapter);

        // Makes this activity build the long-press menu for list rows, which leads to
        // onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);

        queryHelper = new ContentQueryHandler(getContentResolver(), this);
        String[] selectionArgs = {transportType};
        // Only rows whose transport_type equals the extra are returned, oldest start_time first;
        // the cursor arrives in onCursorLoaded.
        queryHelper.queryFiltered(BackupTasks.contentUri, BackupTasks.columns,
                "transport_type = ?", selectionArgs, "start_time");

        TextView title = (TextView) findViewById(R.id.title_profiles);
        // The profile-list title is formatted with the backup button label.
        title.setText(getString(R.string.profile_list,
                getString(R.string.btn_backup)));
        UiUtils.showHelpTitle(this, R.string.help_backup_profiles_description);
    }

    private ContentQueryHandler queryHelper;

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        // changeCursor closes the old cursor, so it is no longer managed (nor requeried)
        stopManagingCursor(adapter.getCursor());
        // changeCursor closes the old cursor, so it is released from management before the new one
        // takes its place.
        startManagingCursor(cursor);
        adapter.changeCursor(cursor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runner != null) {
            // Keeps a delete still in progress from calling back into this destroyed instance.
            runner.detach();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The runner may have been created after the holder, so it is copied in at recreation
        // time.
        state.deleteTask = runner;
        return state;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Builds the task from the cursor row returned for the clicked position, then applies
        // runTask's checks.
        selectedTask = new BackupTask(cursor);
        runTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backup_tasks_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.backup_tasks_menu_add:
                onAddClick(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        // Gives null when menuInfo is not an AdapterContextMenuInfo, in which case no menu is
        // inflated.
        selectedTask = getTaskFromMenuInfo(menuInfo);
        if ((selectedTask != null)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.backup_tasks_context, menu);

            menu.setHeaderTitle(R.string.dialog_title_operations);
            menu.setHeaderIcon(R.drawable.ic_dialog_operations);

            // For network transports, edit is enabled only while online; for the SD card, it is
            // disabled when storage is unmounted or was badly removed, and enabled in every other
            // state.
            if (selectedTask.getTransportType() != TransportType.SDCARD) {
                final boolean isConnected = ConnectivityHelper
                        .isOnline(this);
                menu.findItem(R.id.backup_tasks_menu_edit).setEnabled(
                        isConnected);
            } else {
                if (Environment.MEDIA_UNMOUNTED.equals(Environment
                        .getExternalStorageState())
                        || Environment.MEDIA_BAD_REMOVAL.equals(Environment
                                .getExternalStorageState())) {
                    menu.findItem(R.id.backup_tasks_menu_edit).setEnabled(false);
                } else {
                    menu.findItem(R.id.backup_tasks_menu_edit).setEnabled(true);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        // Reads the row again from the item's own menuInfo instead of relying on the value set
        // when the menu was built.
        selectedTask = getTaskFromMenuInfo(item.getMenuInfo());
        if ((selectedTask != null)) {
            switch (item.getItemId()) {
                case R.id.backup_tasks_menu_browse:
                    viewTask();
                    break;

                case R.id.backup_tasks_menu_rename:
                    showDialog(DIALOG_RENAME_TASK);
                    break;

                case R.id.backup_tasks_menu_edit:
                    editTask();
                    break;

                case R.id.backup_tasks_menu_delete:
                    showDialog(DIALOG_DELETE_TASK);
                    break;
            }
            // After the action starts, super still decides the return value; with no task, the
            // selection counts as consumed.
            handled = super.onContextItemSelected(item);
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Dialog ids for showDialog and onCreateDialog; they only need to be distinct within this
     * activity.
     */
    private static final int DIALOG_RENAME_TASK = 1;
    private static final int DIALOG_DELETE_TASK = 2;
    private static final int DIALOG_CONFIRM_EXECUTION = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Builder builder;

        switch (id) {
            case DIALOG_RENAME_TASK:
                // Created once and cached; onPrepareDialog fills in the current task's name each
                // time it is shown.
                dialog = new RenameBucketDialog(BackupTaskListActivity.this,
                        new TaskRenameListener(this));
                break;

            case DIALOG_DELETE_TASK:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.location_delete_confirmation_title);
                builder.setMessage(R.string.location_delete_confirmation_message);
                builder.setCancelable(true);
                builder.setNegativeButton(getText(android.R.string.cancel),
                        null);
                builder.setPositiveButton(android.R.string.ok,
                        new TaskDeleteConfirmListener(this));
                dialog = builder.create();
                break;

            case DIALOG_CONFIRM_EXECUTION:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.backup_execute_confirmation_title);
                builder.setMessage(R.string.backup_execute_confirmation_message);
                builder.setCancelable(true);
                // No has no listener and only dismisses; Yes goes to a listener that holds this
                // activity.
                builder.setNegativeButton(getText(android.R.string.no), null);
                builder.setPositiveButton(android.R.string.yes,
                        new TaskRunConfirmListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_RENAME_TASK:
                // The cached dialog is refilled on every show so it displays the currently
                // selected task's name rather than an earlier one.
                if ((selectedTask != null)) {
                    String name = selectedTask.displayName;
                    ((RenameBucketDialog) dialog).setName(name);
                }
                break;

            default:
                break;
        }
    }

    // Shows the quick action popup for a task anchored at the given view.
    static void showQuickActions(BackupTaskListActivity activity, View view, BackupTask task) {
        // Selecting here makes every popup action apply to the task of the anchor row.
        activity.selectedTask = task;
        QuickActionPopup popup = new QuickActionPopup(view);
        popup.prepare();
        // The run action is added only when the task has at least one enabled entity; view, edit
        // and delete are always added.
        if (activity.selectedTask.getEnabledEntities(activity.getContentResolver()).length > 0) {
            QuickActionItem runItem = new QuickActionItem();
            runItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_backup));
            runItem.setOnClickListener(new TaskRunClickListener(activity, popup));
            popup.addActionItem(runItem);
        }
        QuickActionItem viewItem = new QuickActionItem();
        viewItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_view));
        viewItem.setOnClickListener(new TaskViewClickListener(activity, popup));
        popup.addActionItem(viewItem);
        QuickActionItem editItem = new QuickActionItem();
        editItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_edit));
        editItem.setOnClickListener(new TaskEditClickListener(activity, popup));
        popup.addActionItem(editItem);
        QuickActionItem deleteItem = new QuickActionItem();
        deleteItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_delete));
        deleteItem.setOnClickListener(new TaskDeleteClickListener(activity, popup));
        popup.addActionItem(deleteItem);
        popup.show();
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(BackupTaskListActivity.this);
    }

    final void runTask() {
        if ((selectedTask != null)) {
            // A task with no enabled entities opens its editor instead of running.
            boolean isEmptyList = selectedTask.getEnabledEntities(
                    getContentResolver()).length == 0;
            if (isEmptyList) {
                editTask();
                return;
            }

            boolean isConnected = ConnectivityHelper
                    .isOnline(BackupTaskListActivity.this);
            boolean storageMounted = ConnectivityHelper.isStorageMounted();
            boolean storageWritable = ConnectivityHelper.isStorageWritable();
            // Throws for a transportType that is not a constant name.
            TransportType transport = TransportType.valueOf(transportType);

            // The transport receives the connection state and whether the storage is both mounted
            // and writable.
            boolean allowed = transport.isEnabled(isConnected, storageMounted
                    && storageWritable);
            if (!allowed) {
                Toast.makeText(getApplicationContext(),
                        transport.getDisabledMessageRes(storageMounted, storageWritable), Toast.LENGTH_LONG).show();
                return;
            }

            // An already running task opens its progress screen directly, with no confirmation and
            // no restart.
            if (selectedTask.isRunning()) {
                Intent intent = new Intent(this,
                        BackupTaskExecuteActivity.class);
                intent.putExtra("com.belsanor.backup.TASK_ID",
                        selectedTask.taskId);
                startActivity(intent);
            } else {
                // Only one backup may run at a time, so another running task blocks this one with
                // a toast.
                boolean hasRunningTask = BackupTasks
                        .hasRunningTask(getContentResolver());
                if (hasRunningTask) {
                    Toast.makeText(this,
                            getString(R.string.another_backup_running),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Only this path reaches the confirmation dialog, whose Yes listener receives
                    // this activity.
                    showDialog(DIALOG_CONFIRM_EXECUTION);
                }
            }
        }
    }

    final void viewTask() {
        if ((selectedTask != null)) {
            Intent intent = new Intent(this, BackupTaskDetailActivity.class);
            intent.putExtra("com.belsanor.backup.TASK_ID", selectedTask.taskId);
            startActivity(intent);
        }
    }

    final void editTask() {
        // Reads selectedTask.taskId directly; the callers in this file call it only after checking
        // that selectedTask is non-null.
        TransportType transport = TransportType.valueOf(transportType);
        Intent intent = transport.createEditIntent(BackupTaskListActivity.this,
                selectedTask.taskId);
        startActivity(intent);
    }

    public void onAddClick(View view) {
        TransportType transport = TransportType.valueOf(transportType);
        // The transport type decides which screen creates a new task.
        Intent intent = transport.createAddIntent(this);
        startActivity(intent);
    }

    private BackupTask getTaskFromMenuInfo(ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info;

        try {
            // Any other ContextMenuInfo type is logged and yields null, which the callers treat as
            // no selection.
            info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            android.util.Log.e("com.belsanor.backup", "bad menuInfo", e);
            return null;
        }

        // The row at the menu's position becomes a new BackupTask.
        Cursor cursor = (Cursor) adapter.getItem(info.position);
        return new BackupTask(cursor);
    }

    static void startBackup(BackupTaskListActivity activity) {
        if (activity.selectedTask != null) {
            // Resets the task through the resolver first; the service start and the progress
            // screen then use the same task id.
            activity.selectedTask.reset(activity.getContentResolver());
            activity.startService(BackupService.createStartIntent(activity, activity.selectedTask.taskId));
            Intent intent = new Intent(activity, BackupTaskExecuteActivity.class);
            intent.putExtra("com.belsanor.backup.TASK_ID", activity.selectedTask.taskId);
            activity.startActivity(intent);
        }
    }

    static void deleteSelectedTask(BackupTaskListActivity activity) {
        // Requires selectedTask to be set. The runner deletes the row and reschedules the alarm.
        activity.runner = new DeleteBackupTaskTask(activity);
        // Stored in the field so onRetainNonConfigurationInstance can keep it; the only argument
        // is a one-element array holding the selected task.
        activity.runner.execute(new BackupTask[] {activity.selectedTask});
    }

    // Stores the new name in the task's serialized settings and persists the task.
    static void renameSelectedTask(BackupTaskListActivity activity, String name) {
        try {
            // The config comes from the serialized settings, which can throw the stream and class
            // errors caught below.
            AbstractConfig config = activity.selectedTask.transportInfo.getConfig();
            config.setName(name);
            // The display name is read back from the config, so the row holds whatever the config
            // stored instead of the raw input.
            activity.selectedTask.displayName = config.getName();
            activity.selectedTask.transportInfo.setConfig(config);
            activity.getContentResolver().update(activity.selectedTask.getUri(),
                    activity.selectedTask.toContentValues(), null, null);
        } catch (StreamCorruptedException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }
    }
}
