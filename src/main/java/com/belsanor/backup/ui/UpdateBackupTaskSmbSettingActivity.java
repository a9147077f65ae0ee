/*
 * Lets the user enter or edit the SMB location of a backup task (workgroup, host and path), check
 * it by connecting, and store it. A task id in the intent selects edit mode. In edit mode the
 * task's SmbConfig is loaded and the name field is shown; otherwise a task row is created only
 * after a successful connection. OK turns the form into the shared config field and starts a
 * ConnectTask, which reports back through onConnected or onError. The task, config and running
 * ConnectTask survive configuration changes in an SmbSettingsHolder, and the two browse screens
 * hand back a replacement config through onActivityResult.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.AuthDialog;

import java.io.IOException;

public class UpdateBackupTaskSmbSettingActivity extends Activity implements ConnectListener {

    /**
     * At most one connect attempt is kept here; it is handed to the next instance on a
     * configuration change and reattached there.
     */
    private ConnectTask connectTask;

    /**
     * Shared working config: readConfigFromForm writes into it, the browse screens receive it, and
     * their results replace it.
     */
    SmbConfig config;

    /**
     * Null while a new location is being created; set once onConnected has inserted the row.
     */
    private BackupTask backupTask;

    private SmbSettingsHolder state;

    /**
     * Set to 2 when a task was loaded and to 1 otherwise; it decides whether the name field is
     * shown and whether onConnected names the task.
     */
    private int editMode;

    private TextView nameView;

    private EditText workgroupView;

    private EditText hostView;

    private EditText pathView;

    private ImageButton browseButton;

    private ImageButton scanButton;

    /**
     * The task id goes in the extra read back in onCreate; a caller that leaves it out gets the
     * default 0 there.
     */
    public static Intent createIntent(Context context, long taskId) {
        Intent intent = new Intent(context, UpdateBackupTaskSmbSettingActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", taskId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_settings_smb);

        nameView = (EditText) findViewById(R.id.txt_location_name);
        workgroupView = (EditText) findViewById(R.id.txt_location_workgroup);
        hostView = (EditText) findViewById(R.id.txt_location_host);
        pathView = (EditText) findViewById(R.id.txt_location_path);
        browseButton = (ImageButton) findViewById(R.id.btn_browse);
        scanButton = (ImageButton) findViewById(R.id.btn_scanNetwork);

        findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);

        findViewById(R.id.txt_location_username_title).setVisibility(View.GONE);
        findViewById(R.id.txt_location_username).setVisibility(View.GONE);

        findViewById(R.id.txt_location_password_title).setVisibility(View.GONE);
        findViewById(R.id.txt_location_password).setVisibility(View.GONE);

        // A non-null holder means this instance replaces one destroyed by a configuration change,
        // so its objects are reused instead of reloading the task.
        state = (SmbSettingsHolder) getLastNonConfigurationInstance();
        if (state != null) {
            backupTask = state.backupTask;
            config = state.config;
            connectTask = state.connectTask;
            if (connectTask != null) {
                // Reattaching routes the pending connect callbacks to this new instance rather
                // than the destroyed one.
                connectTask.attach(this);
            }
        } else {
            state = new SmbSettingsHolder();
            // If loadById returns null, the screen stays in create mode with config null, and
            // readConfigFromForm builds a fresh SmbConfig later.
            final long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
            backupTask = BackupTask.loadById(getContentResolver(), taskId);
            if (backupTask != null) {
                try {
                    // A config of another type makes the cast throw, and a null one is turned into
                    // an exception; both end in the catch, which cancels the screen.
                    config = (SmbConfig) backupTask.transportInfo.getConfig();
                    if (config == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    Log.e("com.belsanor.backup", e.getMessage(), e);
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
        }

        // 2 = editing an existing task, 1 = creating a new one
        editMode = (backupTask != null) ? 2 : 1;

        // The name field was hidden above for create mode and is shown again only when an existing
        // task is edited; the form is then filled from the loaded config.
        if (editMode == 2) {
            findViewById(R.id.txt_location_name_title).setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            fillFormFromConfig();
        }

        // When the backup engine disables network scanning, the scan button is hidden and gets no
        // listener.
        if (((BackupApplication) getApplicationContext()).getBackupEngine().isNetworkScanDisabled()) {
            scanButton.setVisibility(View.GONE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setOnClickListener(new SmbBrowseHostClickListener(this));
        }

        browseButton.setOnClickListener(new SmbBrowsePathClickListener(this));

        TextView title = (TextView) findViewById(R.id.title_smb);
        // The title is formatted from the SMB title string with the backup label inserted.
        title.setText(getString(R.string.smb_entity_title, getString(R.string.btn_backup)));

        UiUtils.showHelpTitle(this, R.string.help_configsmb_description);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        // Detaching stops the task from calling into this destroyed instance;
        // onRetainNonConfigurationInstance has already passed it on if a successor exists.
        if (connectTask != null) {
            connectTask.detach();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The same holder object is refilled each time, so it always carries the latest task,
        // config and connect task.
        state.backupTask = backupTask;
        state.config = config;
        state.connectTask = connectTask;
        return state;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Dialog id 1 is requested by onError when the server asks for credentials.
                return new AuthDialog(this, new SmbSettingsSaveListener(this));
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 (server list) and request 2 (share list) both replace the whole config and
        // refill the form. Results other than OK, and results without a config extra, change
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            SmbConfig newConfig = data.getParcelableExtra("com.belsanor.backup.CONFIG");
            if (newConfig == null) {
                return;
            }

            switch (requestCode) {
                case 1:
                case 2: {
                    config = newConfig;
                    fillFormFromConfig();
                    break;
                }
            }
        }
    }

    public void onHomeClick(View v) {
        UiUtils.startMainActivity(this);
    }

    public void onOkClick(View v) {
        // readConfigFromForm returns null when the host is empty, after marking the fields with
        // errors, so no connection is tried then.
        if (readConfigFromForm() != null) {
            startConnectTask();
        }
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onBrowseHostClick(View v) {
        // The current config, which may still be null in create mode, seeds the server list.
        Intent intent = SmbServerListActivity.createIntent(this, "backup", config);
        startActivityForResult(intent, 1);
    }

    public void onBrowsePathClick(View v) {
        if (readConfigFromForm() != null) {
            // Clearing the directory in the shared config makes the share browser start at share
            // level. The path field keeps its text, so a cancelled browse is undone by the next
            // readConfigFromForm.
            config.setDirectory("");
            Intent intent = UpdateBackupTaskSmbShareListActivity.createIntent(this, config);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public final void onConnected(AbstractConfig config) {
        // The config parameter, the one passed back by the connect task, shadows the field, so the
        // field is used below only through this.config.
        if (config != null) {
            if (backupTask == null) {
                // A new task is inserted as an empty row and read back by its returned URI, so
                // that it has the id and URI needed for the update below.
                backupTask = new BackupTask();

                ContentResolver resolver = getContentResolver();
                Uri taskUri = resolver.insert(BackupTasks.contentUri, backupTask.toContentValues());
                backupTask = BackupTask.loadByUri(resolver, taskUri);
            }

            // Only a new task is named after the config type's title; in edit mode
            // readConfigFromForm has already copied the name field into displayName.
            if (editMode == 1) {
                backupTask.displayName = getString(config.getType().getTitleRes());
            }
            try {
                backupTask.transportInfo.setConfig(config);
            } catch (IOException e) {
                Log.e("com.belsanor.backup", e.getMessage(), e);
                // If the config cannot be stored in the transport info, the method stops before
                // updating the provider and without leaving the screen.
                return;
            }

            ContentResolver resolver = getContentResolver();
            resolver.update(backupTask.getUri(), backupTask.toContentValues(), null, null);
            Toast.makeText(getApplicationContext(), R.string.toast_account_saved, Toast.LENGTH_SHORT).show();

            // Re-reading the row keeps the task and the config field in step with what the
            // provider stored.
            this.backupTask = BackupTask.loadByUri(getContentResolver(), this.backupTask.getUri());
            try {
                this.config = (SmbConfig) this.backupTask.transportInfo.getConfig();
            } catch (Exception e) {
                Log.e("com.belsanor.backup", e.getMessage(), e);
                return;
            }

            // This screen is not finished, so it stays under the entity list.
            startActivity(UpdateBackupTaskEntityListActivity.newIntent(this, this.backupTask.taskId));
        }
    }

    @Override
    public final void onError(int errorType, final String error) {
        // error type 3 means the server asks for credentials
        if (errorType == 3) {
            // Any other error type only shows the error text in a toast; the form stays as it is.
            showDialog(1);
        } else {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    final void startConnectTask() {
        // A pending or running task makes repeated OK clicks no-ops. A finished AsyncTask cannot
        // be executed again, so a new instance is created.
        if (connectTask == null || connectTask.getStatus() == AsyncTask.Status.FINISHED) {
            final DialogConfig dialogConfig = new DialogConfig(null, getString(R.string.account_connecting));
            connectTask = new ConnectTask(this, this, dialogConfig);
            connectTask.execute(new AbstractConfig[] {
                config
            });
        }
    }

    private SmbConfig readConfigFromForm() {
        final String workgroup = workgroupView.getText().toString();
        final String host = hostView.getText().toString();
        final String path = pathView.getText().toString();

        // Host is the one required field. The workgroup error is shown only when both fields are
        // empty. Because it requests focus second, the workgroup field then ends up with the
        // focus.
        if (TextUtils.isEmpty(host)) {
            hostView.setError(getString(R.string.error_location_host_empty));
            hostView.requestFocus();
        } else {
            hostView.setError(null);
        }

        if (TextUtils.isEmpty(host) && TextUtils.isEmpty(workgroup)) {
            workgroupView.setError(getString(R.string.error_location_workgroup_empty));
            workgroupView.requestFocus();
        } else {
            workgroupView.setError(null);
        }

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        // The smb:// scheme goes on the workgroup when one is given, otherwise on the host
        String workgroupName = workgroup;
        String hostName = host;
        if (TextUtils.isEmpty(workgroupName)) {
            if (!hostName.startsWith("smb://")) {
                hostName = "smb://" + hostName;
            }
        } else {
            if (!workgroupName.startsWith("smb://")) {
                workgroupName = "smb://" + workgroupName;
            }
        }

        if (!TextUtils.isEmpty(workgroupName) && workgroupName.startsWith("smb://") && !TextUtils.isEmpty(hostName)
                && hostName.startsWith("smb://")) {
            hostName = hostName.substring(6);
        }

        // The name is taken only in edit mode, the only mode in which the field is visible.
        if (backupTask != null && nameView.getVisibility() == View.VISIBLE) {
            backupTask.displayName = nameView.getText().toString();
        }

        // In create mode the config is made on first use. After that, the same object is changed
        // in place on every call.
        if (config == null) {
            config = new SmbConfig();
        }

        config.setWorkgroup(workgroupName);

        config.setHost(hostName);

        config.setDirectory(path);

        return config;
    }

    /**
     * Writes the config back into the form and clears the validation errors that
     * readConfigFromForm set. With a null config, only the name can change.
     */
    private void fillFormFromConfig() {
        if (backupTask != null && nameView.getVisibility() == View.VISIBLE) {
            nameView.setText(backupTask.displayName);
        }

        if (config != null) {
            workgroupView.setText(config.getWorkgroup());
            workgroupView.setError(null);
            hostView.setText(config.getHost());
            hostView.setError(null);
            pathView.setText(config.getDirectory());
        }
    }
}
