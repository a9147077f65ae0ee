/*
 * Edits the SD card location of a backup task, or prepares a new task when the id in the intent
 * matches none. onCreate either restores a retained holder after a configuration change or loads
 * the task and its SdcardConfig, then fills the views. OK validates the path and runs a
 * ConnectTask with the config. Its onConnected callback inserts the task if needed, saves the
 * config, reloads the task and opens the entity list. The connect task outlives recreation: it is
 * handed over through onRetainNonConfigurationInstance, re-targeted in onCreate and detached in
 * onDestroy.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;

public class UpdateBackupTaskSdcardSettingActivity extends Activity implements ConnectListener {
    private BackupTask backupTask;
    private SdcardConfig sdcardConfig;
    // 1 = new task, 2 = editing an existing task
    private int editMode;

    private ConnectTask connectTask;
    /**
     * A single holder object is passed across recreation. onRetainNonConfigurationInstance fills
     * it with the current task, config and connect task.
     */
    private SdcardSettingsHolder retainedState;

    private EditText pathText;
    private TextView nameText;
    private ImageButton browseButton;

    public static Intent createIntent(final Context context, final long taskId) {
        final Intent intent = new Intent(context, UpdateBackupTaskSdcardSettingActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", taskId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        if (getIntent() == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            setContentView(R.layout.activity_settings_sdcard);
            nameText = (EditText) findViewById(R.id.txt_name);
            pathText = (EditText) findViewById(R.id.txt_sdcard_path);
            browseButton = (ImageButton) findViewById(R.id.btn_browse);
            // The name field starts hidden and is shown again below only in edit mode.
            findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            retainedState = (SdcardSettingsHolder) getLastNonConfigurationInstance();
            if (retainedState != null) {
                backupTask = retainedState.backupTask;
                sdcardConfig = retainedState.config;
                connectTask = retainedState.connectTask;
                // A connect still running from before the configuration change now reports to this
                // new instance.
                if (connectTask != null) {
                    connectTask.setTarget(this);
                }
            } else {
                retainedState = new SdcardSettingsHolder();
                final long taskId = getIntent().getLongExtra("com.belsanor.backup.TASK_ID", 0);
                // An unknown id leaves backupTask null, which puts the activity into new-task
                // mode.
                backupTask = BackupTask.loadById(getContentResolver(), taskId);
                if (backupTask != null) {
                    try {
                        sdcardConfig = (SdcardConfig) backupTask.transportInfo.getConfig();
                        if (sdcardConfig == null) {
                            // A null config is routed into the same catch as a failed load or
                            // cast, so the activity cancels and finishes in either case.
                            throw new Exception();
                        }
                    } catch (final Exception ex) {
                        Log.e("com.example.backup", ex.getMessage(), ex);
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                }
            }

            // Recomputed on every creation. Once onConnected has inserted a task, a recreated
            // activity treats it as an existing one.
            editMode = (backupTask == null ? 1 : 2);
            if (editMode == 2) {
                findViewById(R.id.txt_location_name_title).setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
            }
            updateViews();
            browseButton.setOnClickListener(new SdcardBrowsePathClickListener(this));

            ((TextView) findViewById(R.id.title_sdcard)).setText(getString(R.string.sdcard_entity_title, getString(R.string.btn_backup)));
            UiUtils.showHelpTitle(this, R.string.help_configsdcard_description);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        if (connectTask != null) {
            // Any running connect task is detached here; the next instance re-targets it in
            // onCreate.
            connectTask.detach();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainedState.backupTask = backupTask;
        retainedState.config = sdcardConfig;
        retainedState.connectTask = connectTask;
        return retainedState;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Request code 2 is the one onBrowsePathClick uses. A null config leaves the
                // current one unchanged.
                case 2: {
                    final SdcardConfig config = (SdcardConfig) data.getParcelableExtra("com.belsanor.backup.CONFIG");
                    if (config != null) {
                        this.sdcardConfig = config;
                        updateViews();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onConnected(final AbstractConfig config) {
        if (config != null) {
            // A new task row is inserted first so it gets an id. If insert returns no URI, the id
            // falls back to 0.
            if (backupTask == null) {
                backupTask = new BackupTask();
                final Uri uri = getContentResolver().insert(BackupTasks.contentUri, backupTask.toContentValues());
                backupTask.taskId = (uri == null ? 0 : ContentUris.parseId(uri));
            }
            // Only new tasks are named after the config type's title; edited tasks keep the name
            // taken from the name field.
            if (editMode == 1) {
                backupTask.displayName = getString(config.getType().getTitleRes());
            }
            try {
                backupTask.transportInfo.setConfig(config);
            } catch (final IOException ex) {
                Log.e("com.example.backup", ex.getMessage(), ex);
                return;
            }
            // Writes the config and name to the task's row, then reloads the row so the fields and
            // the config reflect what was stored.
            getContentResolver().update(backupTask.getUri(), backupTask.toContentValues(), null, null);
            Toast.makeText(getApplicationContext(), R.string.toast_account_saved, Toast.LENGTH_SHORT).show();
            backupTask = BackupTask.loadByUri(getContentResolver(), backupTask.getUri());
            try {
                sdcardConfig = (SdcardConfig) backupTask.transportInfo.getConfig();
            } catch (Exception ex) {
                Log.e("com.example.backup", ex.getMessage(), ex);
                return;
            }
            startActivity(UpdateBackupTaskEntityListActivity.newIntent(this, backupTask.taskId));
        }
    }

    @Override
    public final void onError(final int errorCode, final String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public void onHomeClick(final View view) {
        UiUtils.startMainActivity(this);
    }

    public void onOkClick(final View view) {
        final SdcardConfig config;

        final String directory = pathText.getText().toString();
        if (TextUtils.isEmpty(directory)) {
            pathText.setError(getString(R.string.error_location_path_empty));
            pathText.requestFocus();
            config = null;
        } else {
            pathText.setError(null);
            // Copies the name only for an existing task whose name field is shown.
            if (backupTask != null && nameText.getVisibility() == View.VISIBLE) {
                backupTask.displayName = nameText.getText().toString();
            }
            if (sdcardConfig == null) {
                sdcardConfig = new SdcardConfig();
            }
            sdcardConfig.setDirectory(directory);
            config = sdcardConfig;
        }

        // A new connect starts only with a non-empty path and when no earlier connect exists or it
        // has finished, so repeated OK taps during a connect are ignored.
        if (config != null && (connectTask == null || connectTask.getStatus() == AsyncTask.Status.FINISHED)) {
            final DialogConfig dialogConfig = new DialogConfig(null, getString(R.string.account_connecting));
            connectTask = new ConnectTask(this, this, dialogConfig);
            connectTask.execute(new AbstractConfig[]{sdcardConfig});
        }
    }

    public void onCancelClick(final View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onBrowsePathClick(final View view) {
        if (sdcardConfig == null) {
            sdcardConfig = new SdcardConfig();
        }
        // Clears the directory before browsing. The picker's result comes back with request code
        // 2.
        sdcardConfig.setDirectory("");
        final Intent intent = BucketListBackupActivity.createBackupIntent(this, sdcardConfig);
        startActivityForResult(intent, 2);
    }

    private void updateViews() {
        if (backupTask != null && nameText.getVisibility() == View.VISIBLE) {
            nameText.setText(backupTask.displayName);
        }
        // An absent or empty directory falls back to the absolute path of the external storage
        // directory.
        String directory = (sdcardConfig == null ? null : sdcardConfig.getDirectory());
        if (TextUtils.isEmpty(directory)) {
            directory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        pathText.setText(directory);
        pathText.setError(null);
    }
}
