/*
 * Edits or creates an FTP transport configuration. onCreate looks up a TransportConfig by the id
 * in the intent; when one exists, its FtpConfig fills the form (update mode), and otherwise the
 * form keeps its defaults (create mode). onOkClick validates the form, writes it into the config
 * and runs a ConnectTask. onConnected then saves the config to the provider, reads it back, opens
 * the restore bucket list in create mode and finishes. transportConfig, config and the connect
 * task are carried across configuration changes in a ConfigHolder; the task is detached on destroy
 * and re-attached on recreate.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * Settings activity for FTP transport.
 */
public class UpdateTransportConfigFtpSettingActivity extends Activity implements ConnectListener {

    /**
     * onCreate picks update mode when a TransportConfig was found, and create mode otherwise.
     */
    static final int MODE_CREATE = 1;
    static final int MODE_UPDATE = 2;

    private int mode;
    /**
     * Returned from onRetainNonConfigurationInstance; a new one is created on a first start.
     */
    private ConfigHolder state;
    private FtpConfig config;
    private TransportConfig transportConfig;
    /**
     * Null until the first valid OK click, and replaced only after the previous task has finished.
     */
    private ConnectTask connectTask;

    private TextView nameView;
    private TextView addressView;
    private TextView portView;
    private EditText userView;
    private EditText passwordView;
    private CheckBox passiveModeView;

    /**
     * The id travels under the TASK_ID extra; an id that matches no row leads to create mode.
     */
    public static Intent createIntent(Context context, long id) {
        Intent intent = new Intent(context, UpdateTransportConfigFtpSettingActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Without an intent there is no id to read, so the activity reports cancel and stops.
        if (getIntent() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_settings_ftp);

        this.nameView = (TextView) findViewById(R.id.txt_name);
        this.addressView = (TextView) findViewById(R.id.txt_ftp_address);
        this.portView = (TextView) findViewById(R.id.txt_ftp_port);
        this.userView = (EditText) findViewById(R.id.txt_ftp_user);
        this.passwordView = (EditText) findViewById(R.id.txt_ftp_pwd);
        this.passiveModeView = (CheckBox) findViewById(R.id.txt_ftp_passivemode);

        // The name field and the path and browse controls start hidden; only the name field and
        // its title are shown again, and only in update mode.
        findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        findViewById(R.id.txt_location_path_title).setVisibility(View.GONE);
        findViewById(R.id.txt_ftp_path).setVisibility(View.GONE);
        findViewById(R.id.btn_browse).setVisibility(View.GONE);

        // These are defaults for a new configuration; in update mode the saved config overwrites
        // them.
        this.portView.setText("21");
        this.userView.setText("anonymous");

        // After a configuration change, the retained holder carries transportConfig, the config and any
        // connect task. The connect task is re-attached so its callbacks reach this new instance.
        this.state = (ConfigHolder) getLastNonConfigurationInstance();
        final boolean configRestored = state != null;
        if (configRestored) {
            this.transportConfig = state.account;
            this.config = state.config;
            this.connectTask = state.connectTask;
            if (connectTask != null) {
                connectTask.attach(this);
            }
        } else {
            this.state = new ConfigHolder();
            Intent intent = getIntent();
            // A missing extra gives id 0; whenever findById returns null, the activity runs in
            // create mode.
            long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
            transportConfig = TransportConfig.findById(getContentResolver(), taskId);

            if (transportConfig != null) {
                config = loadConfig(); // get latest saved config
                if (config == null) {
                    // Looks like we couldn't restore a saved
                    // configuration, so finish the activity.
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
                addressView.setText(config.getAddress());
                addressView.setError(null);
                // The port is shown through String.valueOf, while onOkClick passes the field's raw
                // text back to setPort.
                portView.setText(String.valueOf(config.getPort()));
                userView.setText(config.getUsername());
                userView.setError(null);
                passwordView.setText(config.getPassword());
                passiveModeView.setChecked(config.isPassive());
            }
        }

        TextView titleTextView = (TextView) findViewById(R.id.title_ftp);
        titleTextView.setText(getString(R.string.ftp_entity_title, getString(R.string.btn_restore)));
        UiUtils.showHelpTitle(this, R.string.help_configftp_description);
    }

    @Override
    protected void onDestroy() {
        // Detaches the running task from this instance; a recreated instance re-attaches it from
        // the retained holder.
        if (connectTask != null) {
            connectTask.detach();
        }

        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Copies the live fields into the holder just before a configuration change so that
        // onCreate can restore them.
        state.account = transportConfig;
        state.config = config;
        state.connectTask = connectTask;
        return state;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requests a 32-bit RGBA pixel format for the window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Called when {@link ConnectTask} is finished.
     */
    @Override
    public final void onConnected(AbstractConfig result) {
        if (result == null) {
            // Errors are reported through onError()
            return;
        }

        // Push changes up to provider and update local title
        if (transportConfig == null) {
            // A new row is inserted first so that the config has a URI to update later; if insert
            // returns no URI, the id is set to 0.
            transportConfig = new TransportConfig();
            final Uri newUri = getContentResolver().insert(TransportConfigTable.CONTENT_URI, transportConfig.toContentValues());
            transportConfig.id = newUri == null ? 0 : ContentUris.parseId(newUri);
        }
        if (mode == MODE_CREATE) {
            // In create mode the display name comes from the title resource of the result's
            // transport type; in update mode it keeps the name taken from the form.
            transportConfig.displayName = getString(result.getType().getTitleRes());
        }
        try {
            // If storing the config fails, the method logs the error and returns: no provider
            // update, no toast and no finish follow.
            transportConfig.setConfig(result);
        } catch (IOException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
            return;
        }

        getContentResolver().update(transportConfig.getUri(), transportConfig.toContentValues(), null, null);
        Toast.makeText(getApplicationContext(), R.string.toast_account_saved, Toast.LENGTH_SHORT).show();
        // transportConfig is re-read from the provider so that the config handed on is the one actually
        // saved.
        transportConfig = TransportConfig.findByUri(getContentResolver(), transportConfig.getUri());

        try {
            // This re-read config is what the restore list receives in create mode; if reading it
            // fails, the method logs and returns without finishing.
            config = (FtpConfig) transportConfig.getConfig();
        } catch (Exception e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
            return;
        }

        if (mode == MODE_CREATE) {
            // Only a newly created configuration goes straight on to the restore bucket list;
            // update mode just finishes.
            startActivity(BucketListRestoreActivity.createRestoreIntent(this, config));
        }
        finish();
    }

    /**
     * Called when {@link ConnectTask} reports error.
     */
    @Override
    public final void onError(int code, String message) {
        // Only the message is shown, as a short toast.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null when the stored config can't be read for any of the four caught reasons, which
     * makes onCreate cancel; each failure is only logged.
     */
    private FtpConfig loadConfig() {
        FtpConfig res = null;
        try {
            res = (FtpConfig) transportConfig.getConfig();
        } catch (StreamCorruptedException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }
        return res;
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(this);
    }

    public void onOkClick(View view) {

        FtpConfig newConfig = null;
        final String newAddress = addressView.getText().toString();
        final String newUsername = userView.getText().toString();


        // The checks run in order: an empty address stops here with its own error, so the username
        // is checked only when an address is present.
        if (TextUtils.isEmpty(newAddress)) {
            addressView.setError(getString(R.string.error_location_address_empty));
            addressView.requestFocus();
        } else {
            if (TextUtils.isEmpty(newUsername)) {
                userView.setError(getString(R.string.error_location_username_ftp_empty));
                userView.requestFocus();
            } else {
                // The edited name is taken only in update mode, where transportConfig exists and
                // the name field is visible.
                if (transportConfig != null && nameView.getVisibility() == View.VISIBLE) {
                    transportConfig.displayName = nameView.getText().toString();
                }
                // A config loaded in onCreate is reused and edited in place; otherwise a new
                // FtpConfig is filled.
                if (config == null) {
                    config = new FtpConfig();
                }
                config.setAddress(newAddress);
                // The port is passed as raw field text, and the directory is always set to an
                // empty string.
                config.setPort(portView.getText().toString());
                config.setUsername(userView.getText().toString());
                config.setPassword(passwordView.getText().toString());
                config.setDirectory("");
                config.setPassive(passiveModeView.isChecked());
                newConfig = config;
            }
        }

        // A new connection starts only when validation passed and no earlier task is still pending
        // or running, so extra taps during a connection do nothing.
        if (newConfig != null && (connectTask == null || connectTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // Progress dialog shown while connecting
            final DialogConfig dialog = new DialogConfig(null, getString(R.string.account_connecting));
            // Connect to the FTP server
            connectTask = new ConnectTask(this, this, dialog);
            connectTask.execute(new AbstractConfig[]{config});
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }


}
