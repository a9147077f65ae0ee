/*
 * Shows the progress and final outcome of one backup task, picked by the TASK_ID extra, and lets
 * the user cancel it or rename the backup's bucket. onCreate loads the task, or takes it and any
 * rename runner from the ExecutionHolder kept across a configuration change. It then registers a
 * content observer on the task URI and queries the task's enabled entity types asynchronously; the
 * cursor reaches the list adapter through onCursorLoaded. refresh reloads the task row and shows
 * one of four status panels according to progressStatus. Dialog listeners are built with this
 * activity, and renameBucket and cancelBackup are static helpers that take the activity as a
 * parameter.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.EntityTypeTable;
import com.belsanor.backup.service.BackupNotifier;
import com.belsanor.backup.service.BackupService;
import com.belsanor.backup.util.ContentQueryHandler;
import com.belsanor.backup.util.CursorListener;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.RenameBucketDialog;

public class BackupTaskExecuteActivity extends ListActivity implements CursorListener {
    /**
     * Created with each activity instance, registered in onCreate for the task URI and its
     * descendants, and unregistered in onDestroy, so each recreated activity holds its own
     * registration.
     */
    private final ContentObserver observer = new BackupTaskExecuteObserver(this);
    private TaskProgressAdapter adapter;
    /**
     * The object handed back by onRetainNonConfigurationInstance, so the next instance after a
     * rotation gets the same task and rename runner.
     */
    private ExecutionHolder state;

    /**
     * Latest snapshot of the task row; refresh replaces it. It is package-private so the static
     * helpers can read it.
     */
    BackupTask task;
    /**
     * Rename AsyncTask; it stays null until the first rename and is attached to and detached from
     * each activity instance.
     */
    BackupRenameTask runner;

    private ProgressBar progressBar;

    private ContentQueryHandler queryHelper;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA window surface instead of the platform default format.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if ((intent == null)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_backup_task_execute);

        boolean resumed;
        // Returns the holder from the previous instance's onRetainNonConfigurationInstance, or
        // null on a fresh start.
        state = (ExecutionHolder) getLastNonConfigurationInstance();
        resumed = (state != null);
        if (resumed) {
            task = state.task;
            runner = state.runner;
            if (runner != null) {
                // Rebinds the still-existing runner to this new instance so its callbacks reach a
                // live activity.
                runner.attach(this);
            }
        } else {
            state = new ExecutionHolder();
            // A missing extra yields 0L; loadById decides what that id gives, and a null task ends
            // the activity as canceled.
            long id = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0L);
            task = BackupTask.loadById(getContentResolver(), id);
            if ((task == null)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.backup_progress_bar);
        UiUtils.styleProgressBar(getResources(), progressBar);

        final ListView list = getListView();
        adapter = new TaskProgressAdapter(this, this);
        setListAdapter(adapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        ContentResolver contentResolver = getContentResolver();
        // The true flag also delivers changes made to URIs below the task URI.
        contentResolver.registerContentObserver(task.getUri(), true, observer);
        
        Uri backupEntityTypesUri = BackupTasks.getEnabledEntityTypesUri(task.taskId);
        queryHelper = new ContentQueryHandler(contentResolver, this);
        // Runs without a selection, arguments or sort order; the cursor comes back later through
        // onCursorLoaded.
        queryHelper.queryFiltered(backupEntityTypesUri, EntityTypeTable.COLUMNS, null, null, null);
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        // Ties the cursor's lifecycle to this activity before the adapter takes it.
        // changeCursor closes the old cursor, so it is no longer managed (nor requeried)
        stopManagingCursor(adapter.getCursor());
        startManagingCursor(cursor);
        adapter.changeCursor(cursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so status changes made while the screen was paused are shown.
        refresh();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Copies the current fields at recreation time because refresh may have replaced the task
        // object since the holder was created.
        state.task = task;
        state.runner = runner;
        return state;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runner != null) {
            // Detaching keeps the runner from calling into a destroyed activity; the next instance
            // re-attaches it in onCreate.
            runner.detach();
        }
        getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backup_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The cancel item is enabled only while the task from the last refresh is running; this is
        // re-checked each time the menu is prepared.
        boolean isRunning = task.isRunning();
        MenuItem item;
        item = menu.findItem(R.id.menu_backup_cancel);
        item.setEnabled(isRunning);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_backup_cancel:
                showDialog(DIALOG_CANCEL_TASK);
                break;
        }
        // Every item, cancel included, also goes to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog ids for showDialog and onCreateDialog; they only need to be distinct within this
     * activity.
     */
    private static final int DIALOG_RENAME_BUCKET = 1;

    private static final int DIALOG_CANCEL_TASK = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_RENAME_BUCKET:
                // showDialog creates this dialog once and then reuses it; the listener receives
                // this activity.
                return new RenameBucketDialog(BackupTaskExecuteActivity.this,
                        new BackupTaskExecuteInputListener(this));

            case DIALOG_CANCEL_TASK:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.cancel_confirmation_title);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.backup_cancel_confirmation_message);
                builder.setCancelable(true);
                builder.setNegativeButton(getString(android.R.string.cancel), null);
                // The negative button has no listener and only dismisses; OK is handled by a
                // listener that holds this activity.
                builder.setPositiveButton(android.R.string.ok, new BackupTaskExecuteCancelListener(this));
                return builder.create();

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(BackupTaskExecuteActivity.this);
    }

    public void onOkClick(View view) {
        ((new BackupNotifier(BackupTaskExecuteActivity.this))).cancel();
        UiUtils.startMainActivity(BackupTaskExecuteActivity.this);
    }

    public void onRenameClick(View view) {
        showDialog(DIALOG_RENAME_BUCKET);
    }

    public void onBackgroundClick(View view) {
        // Brings up the home screen as a new task and finishes this screen; nothing here stops the
        // backup.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // Renames the remote bucket unless a rename is already running.
    static void renameBucket(BackupTaskExecuteActivity activity, String name) {
        // A rename starts only when no runner exists or the runner is not RUNNING, that is,
        // PENDING or FINISHED.
        if (activity.runner == null || activity.runner.getStatus() != AsyncTask.Status.RUNNING) {
            StorageBackend account;
            try {
                // If creating the backend throws, the error is logged and no rename is attempted.
                account = activity.task.transportInfo.createStorageBackend();
            } catch (Exception e) {
                Log.e("com.belsanor.backup", e.getMessage(), e);
                return;
            }
            // An AsyncTask can execute only once, so a FINISHED runner is replaced; a PENDING one
            // is reused as it is.
            if (activity.runner == null || activity.runner.getStatus() == AsyncTask.Status.FINISHED) {
                activity.runner = new BackupRenameTask(activity,
                        new DialogConfig(null, activity.getString(R.string.account_connecting)), account);
            }
            // The backup of the last run, in its run folder; its password rewrites the check.
            BackupInfo request = new BackupInfo();
            request.setDir(activity.task.progressPath);
            request.setPassword(activity.task.password);
            request.setName(name);
            activity.runner.execute(new BackupInfo[]{request});
        }
    }

    static void cancelBackup(BackupTaskExecuteActivity activity) {
        // The stop request goes to the service as an intent; the result shows up later through the
        // task row.
        activity.startService(BackupService.createStopIntent(activity));
    }

    final void refresh() {
        try {
            // Reloads the row by the current id; if the task reference is null, the lookup throws
            // and the screen closes.
            task = BackupTask.loadById(getContentResolver(), task.taskId);
        } catch (NullPointerException e) {
            finish();
            return;
        }
        if ((task == null)) {
            finish();
            return;
        }

        // Progress status codes stored with the task
        int status = task.progressStatus;
        switch (status) {
            // Status 100 only switches to the running panel.
            case 100: {
                showStatusView(R.id.backup_task_execute_running);
                break;
            }
            // Status 200 also shows the step title, and the bar is indeterminate whenever the task
            // reports it can be stopped.
            case 200: {
                showStatusView(R.id.backup_task_execute_running);
                TextView titleView = (TextView) findViewById(R.id.backup_entity_title);
                titleView.setText(task.getStepTitleRes());
                boolean interruptable = task.isStoppable();
                progressBar.setIndeterminate(interruptable);
                break;
            }
            // Status 201 does the same as 200 and also sets the overall percentage on the bar.
            case 201: {
                final int overallProgress = task.getProgressPercent();
                final String stepTitle = task.progressEntityType;
                showStatusView(R.id.backup_task_execute_running);
                TextView titleView = (TextView) findViewById(R.id.backup_entity_title);
                titleView.setText(task.getStepTitleRes());
                boolean interruptable = task.isStoppable();
                progressBar.setIndeterminate(interruptable);
                progressBar.setProgress(overallProgress);
                break;
            }
            case 300: {
                final String errorMessage = task.progressStatusMessage;
                // A stopped task shows the canceled panel instead of the failure details.
                if (task.stopped) {
                    showCanceledState();
                    break;
                }

                showStatusView(R.id.backup_task_execute_failure);
                TextView titleView = (TextView) findViewById(R.id.backup_entity_title);
                titleView.setText("");
                // A null or empty message hides the message view instead of showing blank text.
                final boolean hasErrorMessage = !(TextUtils.isEmpty(errorMessage));
                if (hasErrorMessage) {
                    TextView messageView = (TextView) findViewById(R.id.backup_status_error_message);
                    messageView.setText(errorMessage);
                } else {
                    findViewById(R.id.backup_status_error_message).setVisibility(View.GONE);
                }
                break;
            }
            case 400: {
                // A stopped flag here also overrides the success panel.
                if (task.stopped) {
                    showCanceledState();
                    break;
                }

                showStatusView(R.id.backup_task_execute_success);
                TextView titleView = (TextView) findViewById(R.id.backup_entity_title);
                titleView.setText(R.string.backup_finished);

                // The details come from BackupResult rather than the task row; when it returns
                // null, the name, size, location and entity fields are left as they were.
                BackupResult result = BackupResult.load(this);

                if ((result != null)) {
                    TextView nameText = (TextView) findViewById(R.id.backup_info_name);
                    nameText.setText(UiUtils.orUntitled(this, result.name));

                    TextView sizeText = (TextView) findViewById(R.id.backup_info_size);
                    sizeText.setText(Formatter.formatFileSize(this, result.size));

                    TextView locationText = (TextView) findViewById(R.id.backup_info_location);
                    locationText.setText(result.getSummary(this));

                    String summary = result.getItemList().toDisplayString(this);
                    TextView entities = (TextView) findViewById(R.id.backup_info_entities);
                    entities.setText(summary);

                    String failureSummary = result.getFailureList().toDisplayString(this);
                    // An empty failure list produces an empty string, which hides the failure
                    // container.
                    if (failureSummary.length() > 0) {
                        findViewById(R.id.backup_failure_items_container).setVisibility(View.VISIBLE);
                        TextView failureEntities = (TextView) findViewById(R.id.backup_failure_items_info);
                        failureEntities.setText(failureSummary);
                    } else {
                        findViewById(R.id.backup_failure_items_container).setVisibility(View.GONE);
                    }
                }

                BackupApplication application = (BackupApplication) getApplicationContext();
                // Reached on every refresh that finds status 400 with the task not stopped.
                application.getBackupEngine().showRateDialog(BackupTaskExecuteActivity.this);
                break;
            }
            case 401: {
                // Status 401 shows the canceled panel; any other code leaves the views as they
                // are.
                showCanceledState();
                break;
            }
        }
    }

    private void showCanceledState() {
        showStatusView(R.id.backup_task_execute_canceled);
        TextView titleView = (TextView) findViewById(R.id.backup_entity_title);
        titleView.setText("");
    }

    private void showStatusView(int id) {
        // Each of the four panels is shown only if its id equals the requested one, so exactly one
        // of them matches.
        UiUtils.setVisibleIfMatch(id, findViewById(R.id.backup_task_execute_running));
        UiUtils.setVisibleIfMatch(id, findViewById(R.id.backup_task_execute_failure));
        UiUtils.setVisibleIfMatch(id, findViewById(R.id.backup_task_execute_canceled));
        UiUtils.setVisibleIfMatch(id, findViewById(R.id.backup_task_execute_success));
    }
}
