/*
 * Edits or creates an SMB transport configuration across three activities. This form collects a
 * workgroup and a host; onOkClick turns them into an SmbConfig and starts the share list for a
 * result; onActivityResult then saves the returned config to the provider. A second request lets
 * the user pick a server, and its result only fills the host field. As on the FTP screen, onCreate
 * finds a TransportConfig by the intent's id to choose update or create mode. transportConfig and
 * config survive configuration changes through a ShareListHolder.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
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
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;

/**
 * Settings activity for SMB transport.
 */
public class UpdateTransportConfigSmbSettingActivity extends Activity {

    /**
     * In onActivityResult, these codes tell the server browser's result (fills the host) from the
     * share picker's result (saves the config).
     */
    static final int REQUEST_BROWSE_SERVERS = 2;
    static final int REQUEST_SELECT_SHARE = 1;
    /**
     * Update mode applies when a TransportConfig was found for the intent's id; create mode
     * applies otherwise.
     */
    static final int MODE_CREATE = 1;
    static final int MODE_UPDATE = 2;
    
    private int mode;
    private SmbConfig config;
    private TransportConfig transportConfig;

    private TextView nameView;
    private EditText workgroupView;
    private EditText hostView;
    private ImageButton scanButton;
    private ShareListHolder state;

    public static Intent createIntent(Context context, long id) {
        Intent intent = new Intent(context, UpdateTransportConfigSmbSettingActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (getIntent() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_settings_smb);

        // In this layout the name field is an EditText; it stays hidden except in update mode.
        nameView = (EditText) findViewById(R.id.txt_location_name);
        workgroupView = (EditText) findViewById(R.id.txt_location_workgroup);
        hostView = (EditText) findViewById(R.id.txt_location_host);
        scanButton = (ImageButton) findViewById(R.id.btn_scanNetwork);

        // The username, password, path and browse controls are never shown again here, so only the
        // workgroup and host are edited on this screen.
        findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        findViewById(R.id.txt_location_username_title).setVisibility(View.GONE);
        findViewById(R.id.txt_location_username).setVisibility(View.GONE);
        findViewById(R.id.txt_location_password_title).setVisibility(View.GONE);
        findViewById(R.id.txt_location_password).setVisibility(View.GONE);
        findViewById(R.id.txt_location_path_title).setVisibility(View.GONE);
        findViewById(R.id.txt_location_path).setVisibility(View.GONE);
        findViewById(R.id.btn_browse).setVisibility(View.GONE);

        // After a configuration change, the retained holder restores transportConfig and config without
        // another provider read.
        this.state = (ShareListHolder) getLastNonConfigurationInstance();
        final boolean configRestored = state != null;
        if (configRestored) {
            this.transportConfig = state.account;
            this.config = state.config;
        } else {
            this.state = new ShareListHolder();
            Intent intent = getIntent();
            long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
            // A missing extra gives id 0; if no row is found, the activity runs in create mode.
            transportConfig = TransportConfig.findById(getContentResolver(), taskId);

            if (transportConfig != null) {
                try {
                    this.config = (SmbConfig) transportConfig.getConfig();
                } catch (Exception e) {
                    Log.e("com.belsanor.backup", e.getMessage(), e);
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
        }
        
        this.mode = transportConfig == null ? MODE_CREATE : MODE_UPDATE;
             
        if (mode == MODE_UPDATE) {
            findViewById(R.id.txt_location_name_title).setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            if (transportConfig != null && nameView.getVisibility() == View.VISIBLE) {
                nameView.setText(transportConfig.displayName);
            }

            if (config != null) {
                workgroupView.setText(config.getWorkgroup());
                workgroupView.setError(null);
                hostView.setText(config.getHost());
                hostView.setError(null);
            }
        }

        // The scan button is hidden when the backup engine reports network scanning as disabled;
        // otherwise it is shown and given a click listener.
        if (((BackupApplication) getApplicationContext()).getBackupEngine().isNetworkScanDisabled()) {
            scanButton.setVisibility(View.GONE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setOnClickListener(new TransportConfigSmbBrowseHostClickListener(this));
        }

        TextView titleTextView = (TextView) findViewById(R.id.title_smb);
        titleTextView.setText(getString(R.string.smb_entity_title, getString(R.string.btn_restore)));
        UiUtils.showHelpTitle(this, R.string.help_configsmb_description);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Copies the live fields into the holder before a configuration change so that onCreate
        // can restore them.
        state.account = transportConfig;
        state.config = config;
        return state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry a CONFIG extra are handled; any other result leaves
        // the form unchanged.
        if (resultCode == RESULT_OK) {
            SmbConfig result = data.getParcelableExtra("com.belsanor.backup.CONFIG");
            if (result != null) {
                switch (requestCode) {
                    case REQUEST_BROWSE_SERVERS:
                        //get the server URL/name/IP
                        hostView.setText(result.getHost());
                        break;
                    case REQUEST_SELECT_SHARE:
                    /* Create new transport config */
                        if (transportConfig == null) {
                            // A new row is inserted and read back by its URI, so transportConfig
                            // holds the id the provider assigned before the update below.
                            transportConfig = new TransportConfig();
                            final Uri newUri = getContentResolver().insert(
                                    TransportConfigTable.CONTENT_URI, transportConfig.toContentValues());
                            transportConfig = TransportConfig.findByUri(getContentResolver(), newUri);
                        }
                        if (mode == MODE_CREATE) {
                            // In create mode the display name comes from the title resource of the
                            // result's type; in update mode it keeps the name edited in the form.
                            transportConfig.displayName = getString(result.getType().getTitleRes());
                        }

                        try {
                            // If storing the config fails, the method logs the error and returns,
                            // leaving the activity open.
                            transportConfig.setConfig(result);
                        } catch (IOException e) {
                            Log.e("com.belsanor.backup", e.getMessage(), e);
                            return;
                        }

                        getContentResolver().update(transportConfig.getUri(), transportConfig.toContentValues(), null, null);
                        Toast.makeText(getApplicationContext(),
                                R.string.toast_account_saved, Toast.LENGTH_SHORT).show();
                        // transportConfig is re-read so that config holds what was actually saved.
                        transportConfig = TransportConfig.findByUri(getContentResolver(), transportConfig.getUri());

                        try {
                            // The config handed to the restore list is the one read back from the
                            // provider.
                            this.config = (SmbConfig) transportConfig.getConfig();
                        } catch (Exception e) {
                            Log.e("com.belsanor.backup", e.getMessage(), e);
                            return;
                        }

                        // Only create mode goes on to the restore bucket list; both modes finish
                        // afterwards.
                        if (mode == MODE_CREATE) {
                            startActivity(BucketListRestoreActivity.createRestoreIntent(this, config));
                        }
                        finish();
                        break;
                }
            }
        }
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(this);
    }

    public void onOkClick(View view) {

        SmbConfig newConfig = null;
        final String newWorkgroup = workgroupView.getText().toString();
        final String newHost = hostView.getText().toString();
        
        // The host is required; its error is set or cleared again on each tap.
        if (TextUtils.isEmpty(newHost)) {
            hostView.setError(getString(R.string.error_location_host_empty));
            hostView.requestFocus();
        } else {
            hostView.setError(null);
        }
        // The workgroup error shows only when both fields are empty; a workgroup alone never
        // yields a config, because the block below needs a host.
        if (TextUtils.isEmpty(newHost) && TextUtils.isEmpty(newWorkgroup)) {
            workgroupView.setError(getString(R.string.error_location_workgroup_empty));
            workgroupView.requestFocus();
        } else {
            workgroupView.setError(null);
        }
        
        if (!(TextUtils.isEmpty(newHost))) {
                String workgroupName = newWorkgroup;
                String hostName = newHost;
                //should not allow the user to enter only the workgroup name
                if (TextUtils.isEmpty(workgroupName)) {
                    //just a host name should has property on 'smb://' prefix
                    if (!hostName.startsWith("smb://")) {
                        hostName = "smb://" + hostName;
                    }
                } else {
                    //the workgroup name gets the 'smb://' prefix
                    if (!workgroupName.startsWith("smb://")) {
                        workgroupName = "smb://" + workgroupName;
                    }
                    
                }
                //when workgroup name is valued we check if the hostname is valued
                if (!TextUtils.isEmpty(workgroupName) && workgroupName.startsWith("smb://")) {
                    if (!TextUtils.isEmpty(hostName) && hostName.startsWith("smb://")) {
                        //with a workgroup the host name is kept without the 'smb://' prefix
                        hostName = hostName.substring(6);
                    }
                }
                if (transportConfig != null && nameView.getVisibility() == View.VISIBLE) {
                    transportConfig.displayName = nameView.getText().toString();
                }
                // A config loaded in update mode is reused, so fields not set here keep their
                // stored values; the directory is reset to empty until a share is picked.
                if (config == null) {
                    config = new SmbConfig();
                }
                config.setWorkgroup(workgroupName);
                config.setHost(hostName);
                config.setDirectory("");
                newConfig = config;
            }
        
        if (newConfig != null) {
        	// The share list returns the config with the picked share's directory set, and
        	// onActivityResult saves it under REQUEST_SELECT_SHARE.
        	startActivityForResult(UpdateTransportConfigSmbShareListActivity.createIntent(this, config),
                    REQUEST_SELECT_SHARE);
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The server list receives the current config, if any; its result only fills the host field.
     */
    public void onBrowseHostClick(View view) {
        startActivityForResult(SmbServerListActivity.createIntent(this,
                "restore", config),
                REQUEST_BROWSE_SERVERS);
    }

}
