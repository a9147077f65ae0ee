/*
 * Lets the user enter Dropbox username and password for a new account, or edit a stored one, and
 * saves it as a transport config row. onCreate loads the row named by the intent's task id, or
 * restores state from a DropboxSettingsHolder after recreation, and fills the form in edit mode.
 * OK checks the fields and runs a ConnectTask. onConnected inserts or updates the row, re-reads
 * it, opens the restore bucket list for a new account and finishes.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;
import java.io.StreamCorruptedException;

public class UpdateTransportConfigDropboxSettingActivity extends Activity implements ConnectListener {
	
	// 1: a new account is being created, 2: an existing account is being updated
	private int mode;
	
	private TransportConfig transportConfig;
	
	private TextView nameField;
	
	private EditText usernameField;
	
	private EditText passwordField;
	
	/**
	 * Settings sent to ConnectTask; created blank on the first OK for a new account.
	 */
	private DropboxConfig account;
	
	private ConnectTask authTask;
	
	/**
	 * Carries transportConfig, account and the connect task across recreation.
	 */
	private DropboxSettingsHolder retained;
	
	
	public static Intent createIntent(Context context, long taskId) {
		Intent i = new Intent(context, UpdateTransportConfigDropboxSettingActivity.class);
		i.putExtra("com.belsanor.backup.TASK_ID", taskId);
		return i;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
	        setResult(RESULT_CANCELED);
	        finish();
        } else {
        	setContentView(R.layout.activity_settings_dropbox);
        	// The name field is declared as a TextView but looked up as an EditText, so the typed
        	// name can be read in onOkClick.
        	nameField = (EditText) findViewById(R.id.txt_location_name);
        	usernameField = (EditText) findViewById(R.id.txt_location_username);
        	passwordField = (EditText) findViewById(R.id.txt_location_password);
        	// Name, path and browse controls start hidden; only the name and its title come back,
        	// in mode 2.
        	this.findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
        	nameField.setVisibility(View.GONE);
        	this.findViewById(R.id.txt_location_path_title).setVisibility(View.GONE);
        	this.findViewById(R.id.txt_location_path).setVisibility(View.GONE);
        	this.findViewById(R.id.btn_browse).setVisibility(View.GONE);
        	retained = (DropboxSettingsHolder)getLastNonConfigurationInstance();
        	if (retained != null) {
	        	transportConfig = retained.account;
	        	account = retained.config;
	        	authTask = retained.authTask;
	        	if (authTask != null) {
		        	authTask.attach(this);
	        	}
        	} else {
        		retained = new DropboxSettingsHolder();
	        	long taskId = getIntent().getLongExtra("com.belsanor.backup.TASK_ID", 0);
	        	transportConfig = TransportConfig.findById(getContentResolver(), taskId);
	        	if (transportConfig != null) {
		    		DropboxConfig config = loadAccount();
		    		if (config == null) {
		    			setResult(RESULT_CANCELED);
		    			finish();
		    			return;
		    		}
		    		account = config;
	    		}

        	}
        	// Here mode follows transportConfig, so a recreated screen that has already saved a
        	// row comes back in mode 2.
        	mode = transportConfig != null ? 2 : 1;
        	if (mode == 2) {
        		findViewById(R.id.txt_location_name_title).setVisibility(View.VISIBLE);
        		nameField.setVisibility(View.VISIBLE);
        		if (transportConfig != null) {
        			if (nameField.getVisibility() == View.VISIBLE) {
        				nameField.setText(transportConfig.displayName);
        			}
        		}
        		if (account != null) {
	    			usernameField.setText(account.getUsername());
	    			// Clears any validation error shown before recreation, since the stored values
	    			// fill both fields.
	    			usernameField.setError(null);
	    			passwordField.setText(account.getPassword());
	    			passwordField.setError(null);
        		}
        	}
        	TextView dropboxTitleView = (TextView) findViewById(R.id.title_dropbox);
        	dropboxTitleView.setText(getString(R.string.dropbox_entity_title, getString(R.string.btn_restore)));
        	UiUtils.showHelpTitle(this, R.string.help_configdropbox_description);
        }
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888); 
	}
	
	@Override
	protected void onDestroy() {
		// The connect task is only detached, never cancelled, so it keeps running and onCreate
		// reattaches it after recreation.
		if (authTask != null) {
		    authTask.detach();
		}
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retained.account = transportConfig;
		retained.config = account;
		retained.authTask = authTask;
		return retained;
	}
	

	@Override
	public final void onConnected(AbstractConfig config) {
		if (config != null) {
			// A new row is inserted first so transportConfig has an id, and from it the uri used by the
			// update. A null insert result leaves the id at 0.
			if (transportConfig == null) {
				transportConfig = new TransportConfig();
				Uri uri = getContentResolver().insert(TransportConfigTable.CONTENT_URI, transportConfig.toContentValues());
				transportConfig.id = uri == null ? 0 : ContentUris.parseId(uri);
			} 
			// A new account is named after its config type's title; an edited one keeps the name
			// typed in the form.
			if (mode == 1) {
				transportConfig.displayName = getString(config.getType().getTitleRes());
			}
			try {
				transportConfig.setConfig(config);
			} catch (IOException e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			getContentResolver().update(transportConfig.getUri(), transportConfig.toContentValues(), null, null);
			Toast.makeText(getApplicationContext(), R.string.toast_account_saved, Toast.LENGTH_SHORT).show();
			// Reading the row back makes account match what the provider stored before it is
			// handed to the restore list.
			transportConfig = TransportConfig.findByUri(getContentResolver(), transportConfig.getUri());
			try {
				account = (DropboxConfig) transportConfig.getConfig();
			} catch (Exception e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			if (mode == 1) {
				startActivity(BucketListRestoreActivity.createRestoreIntent(this, account));
			}
			finish();
		}
	}

	@Override
	public final void onError(int code, String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns null for a config that cannot be deserialized, after logging it; onCreate then
	 * cancels the screen.
	 */
	private DropboxConfig loadAccount() {
		try {
			return (DropboxConfig) transportConfig.getConfig();
		} catch (StreamCorruptedException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		}

		return null;
	}
	
	public void onHomeClick(View view) {
		UiUtils.startMainActivity(this);
	}
	
	/**
	 * Both fields are checked before anything is sent. The username check runs second, so when
	 * both are empty both show errors and focus ends on the username field.
	 */
	public void onOkClick(View view) {
		String password = passwordField.getText().toString();
        String username = usernameField.getText().toString();
        boolean cancel = false;
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_location_password_empty));
            passwordField.requestFocus();
            cancel = true;
        } 
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_location_username_empty));
            usernameField.requestFocus();
            cancel = true;
        } 
        DropboxConfig config = null;
		if (!cancel) {
			if (transportConfig != null) {
				if (nameField.getVisibility() == View.VISIBLE) {
					transportConfig.displayName = nameField.getText().toString();
				}
			}
			// The same DropboxConfig object is reused on later taps, with the typed credentials
			// and an empty directory written over its values.
			if (account == null) {
				account = new DropboxConfig();
			}
			account.setUsername(username);
			account.setPassword(password);
			account.setDirectory("");
			config = account;
		}
		if (config != null) {
			// A tap while the connect task is running is ignored; a finished task is replaced,
			// since an AsyncTask runs only once.
			if (authTask == null || authTask.getStatus() == AsyncTask.Status.FINISHED) {
				DialogConfig dConfig = new DialogConfig(null, getString(R.string.account_connecting));
				authTask = new ConnectTask(this, this, dConfig);
				authTask.execute(account);
			}
		}

	}
	
	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
