/*
 * Edits the Dropbox account (username, password and directory) of a backup task and saves it once
 * a connection check succeeds. onOkClick builds a DropboxConfig from the fields and starts a
 * ConnectTask with this activity as its listener. onConnected then inserts the task row when none
 * exists, stores the config through the content resolver and opens the entity list step. Over a
 * configuration change the task, config and running connect task travel in a DropboxState, so a
 * check in progress is not restarted. A config picked in BucketListBackupActivity comes back
 * through onActivityResult.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.ContentResolver;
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
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;

/** Activity with settings for Dropbox as transport. */
public class UpdateBackupTaskDropboxSettingActivity extends Activity implements ConnectListener {
	/** <code>mode</code> value for create new task. */
	private static final int MODE_CREATE = 1;

	/** <code>mode</code> value for update existing task. */
	private static final int MODE_UPDATE = 2;

	private ConnectTask connectTask;

	/**
	 * MODE_UPDATE when onCreate found or restored a task, otherwise MODE_CREATE; it is set once in
	 * onCreate and does not change when onConnected later inserts a new task.
	 */
	private int mode;

	private EditText usernameField;

	private EditText passwordField;

	private EditText pathField;

	private TextView nameField;

	private BackupTask task;

	/**
	 * Working config that buildConfig fills in place and creates on first use, so the browse
	 * request and the OK request share one object.
	 */
	private DropboxConfig config;

	private DropboxState savedState;

	public static Intent newIntent(Context context, long taskId) {
		Intent i = new Intent(context, UpdateBackupTaskDropboxSettingActivity.class);
		i.putExtra("com.belsanor.backup.TASK_ID", taskId);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setContentView(R.layout.activity_settings_dropbox);

		nameField = (EditText) findViewById(R.id.txt_location_name);
		usernameField = (EditText) findViewById(R.id.txt_location_username);
		passwordField = (EditText) findViewById(R.id.txt_location_password);
		pathField = (EditText) findViewById(R.id.txt_location_path);

		findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
		nameField.setVisibility(View.GONE);

		boolean restore = false;
		savedState = (DropboxState) getLastNonConfigurationInstance();
		if (savedState != null) {
			restore = true;
		}

		if (restore) {
			task = savedState.task;
			config = savedState.config;
			connectTask = savedState.connectTask;
			if (connectTask != null) {
				// Gives the still-running connect task this instance as its listener in place of
				// the destroyed one.
				connectTask.setListener(this);
			}
		} else {
			savedState = new DropboxState();

			long taskId = getIntent().getLongExtra("com.belsanor.backup.TASK_ID", 0);
			task = BackupTask.loadById(getContentResolver(), taskId);
			if (task != null) {
				try {
					// A stored task whose config is null, or is not a DropboxConfig (the cast
					// throws ClassCastException), ends in the catch, which cancels and closes the
					// screen.
					config = (DropboxConfig) task.transportInfo.getConfig();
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

		mode = task != null ? MODE_UPDATE : MODE_CREATE;
		if (mode == MODE_UPDATE) {
			findViewById(R.id.txt_location_name_title).setVisibility(View.VISIBLE);
			nameField.setVisibility(View.VISIBLE);
			updateFields();
		}

		TextView title = (TextView) findViewById(R.id.title_dropbox);
		title.setText(getString(R.string.dropbox_entity_title, getString(R.string.btn_backup)));
		UiUtils.showHelpTitle(this, R.string.help_configdropbox_description);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onDestroy() {
		// Detaches the connect task from this instance before it is destroyed; after a rotation,
		// onCreate attaches it to the new instance.
		if (connectTask != null) {
			connectTask.detach();
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		savedState.task = task;
		savedState.config = config;
		savedState.connectTask = connectTask;
		return savedState;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		DropboxConfig config = data.getParcelableExtra("com.belsanor.backup.CONFIG");
		if (config == null) {
			return;
		}

		switch (requestCode) {
		// MODE_UPDATE is also the request code that onBrowseClick uses, so this branch receives
		// the browser's config and refills the fields from it.
		case MODE_UPDATE:
			this.config = config;
			updateFields();
			break;

		default:
			// DO NOTHING
			break;
		}
	}

	@Override
	public final void onConnected(AbstractConfig config) {
		if (config != null) {
			// In create mode a row is inserted first so the task gets an id and URI; a null insert
			// result leaves the id at 0.
			if (task == null) {
				task = new BackupTask();
				ContentResolver resolver = getContentResolver();
				Uri uri = resolver.insert(BackupTasks.contentUri, task.toContentValues());
				task.taskId = uri == null ? 0 : ContentUris.parseId(uri);
			}

			// A task created just above still counts as create mode and is named after its
			// transport type's title; in update mode the name that buildConfig copied from the
			// name field is kept.
			if (mode == MODE_CREATE) {
				task.displayName = getString(config.getType().getTitleRes());
			}

			try {
				// If setConfig throws, the method returns before the row update and stays on this
				// screen.
				task.transportInfo.setConfig(config);
			} catch (IOException e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}

			ContentResolver resolver = getContentResolver();
			resolver.update(task.getUri(), task.toContentValues(), null, null);
			Toast.makeText(getApplicationContext(), R.string.toast_account_saved, Toast.LENGTH_SHORT).show();

			// Reloads the task from its URI so that task and config hold what the provider stored
			// before the entity list opens.
			task = BackupTask.loadByUri(getContentResolver(), task.getUri());
			try {
				this.config = (DropboxConfig) task.transportInfo.getConfig();
			} catch (Exception e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}

			startActivity(UpdateBackupTaskEntityListActivity.newIntent(this, task.taskId));
		}
	}

	@Override
	public final void onError(int errorCode, String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void onHomeClick(View view) {
		UiUtils.startMainActivity(this);
	}

	public void onOkClick(View view) {
		DropboxConfig config = buildConfig();
		if (config == null) {
			return;
		}

		// Taps while a check is pending or running are ignored; a finished task is replaced by a
		// new one.
		if (connectTask == null || connectTask.getStatus() == AsyncTask.Status.FINISHED) {
			DialogConfig dialogConfig = new DialogConfig(null, getString(R.string.account_connecting));
			connectTask = new ConnectTask(this, this, dialogConfig);
			connectTask.execute(config);
		}
	}

	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onBrowseClick(View view) {
		DropboxConfig config = buildConfig();
		if (config == null) {
			return;
		}

		// The browser starts from an empty directory; this also clears the directory in the shared
		// config until a result comes back.
		config.setDirectory("");
		startActivityForResult(BucketListBackupActivity.createBackupIntent(this, config), MODE_UPDATE);
	}

	/**
	 * Returns null when the password or username is empty, after marking each empty field. The
	 * username is checked second, so when both are empty the focus ends on it. Otherwise it copies
	 * the name into an existing task when the name row is shown and writes all three values into
	 * config. An empty path is accepted.
	 */
	private DropboxConfig buildConfig() {
		String password = passwordField.getText().toString();
		String username = usernameField.getText().toString();
		String directory = pathField.getText().toString();

		if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_location_password_empty));
			passwordField.requestFocus();
		}
		if (TextUtils.isEmpty(username)) {
			usernameField.setError(getString(R.string.error_location_username_empty));
			usernameField.requestFocus();
		}
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
			return null;
		}

		if (task != null && nameField.getVisibility() == View.VISIBLE) {
			task.displayName = nameField.getText().toString();
		}

		if (config == null) {
			config = new DropboxConfig();
		}

		config.setUsername(username);
		config.setPassword(password);
		config.setDirectory(directory);

		return config;
	}

	/**
	 * Fills the fields from task and config and clears the username and password errors; when
	 * config is null, only the name is set.
	 */
	private void updateFields() {
		if (task != null && nameField.getVisibility() == View.VISIBLE) {
			nameField.setText(task.displayName);
		}

		if (config != null) {
			usernameField.setText(config.getUsername());
			usernameField.setError(null);

			passwordField.setText(config.getPassword());
			passwordField.setError(null);

			pathField.setText(config.getDirectory());
		}
	}
}
