/*
 * Edits the FTP details of a backup task (address, port, user, password, passive mode and
 * directory) and saves them once a connection check succeeds. onOkClick builds an FtpConfig and
 * starts a ConnectTask with this activity as its listener. onConnected then inserts the task row
 * when none exists, stores the config through the content resolver and opens the entity list step.
 * An FtpState carries the task, config and running connect task over a configuration change. The
 * browse button is wired in onCreate, and the chosen config returns through onActivityResult.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;

/** Activity with settings for FTP as transport. */
public class UpdateBackupTaskFtpSettingActivity extends Activity implements ConnectListener {
	/**
	 * Mode values; MODE_UPDATE also serves as the request code for the directory browser.
	 */
	private static final int MODE_CREATE = 1;

	private static final int MODE_UPDATE = 2;

	private ConnectTask connectTask;

	/**
	 * MODE_UPDATE when onCreate found or restored a task, otherwise MODE_CREATE; it does not
	 * change when onConnected later inserts a task.
	 */
	private int mode;

	private ImageButton browseButton;

	private TextView addressView;

	private EditText userField;

	private EditText passwordField;

	private EditText pathField;

	/**
	 * The port is kept as text: it is written from config.getPort() through String.valueOf and
	 * handed to setPort unparsed.
	 */
	private TextView portView;

	private CheckBox passiveModeBox;

	private TextView nameView;

	private BackupTask task;

	/**
	 * Working config that buildConfig fills in place and creates on first use, so browsing and
	 * saving share one object.
	 */
	private FtpConfig config;

	private FtpState savedState;

	public static Intent newIntent(Context context, long taskId) {
		Intent i = new Intent(context, UpdateBackupTaskFtpSettingActivity.class);
		i.putExtra("com.belsanor.backup.TASK_ID", taskId);
		return i;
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

		setContentView(R.layout.activity_settings_ftp);

		nameView = (TextView) findViewById(R.id.txt_name);
		addressView = (TextView) findViewById(R.id.txt_ftp_address);
		portView = (TextView) findViewById(R.id.txt_ftp_port);
		userField = (EditText) findViewById(R.id.txt_ftp_user);
		passwordField = (EditText) findViewById(R.id.txt_ftp_pwd);
		passiveModeBox = (CheckBox) findViewById(R.id.txt_ftp_passivemode);
		pathField = (EditText) findViewById(R.id.txt_ftp_path);
		browseButton = (ImageButton) findViewById(R.id.btn_browse);

		findViewById(R.id.txt_location_name_title).setVisibility(View.GONE);
		nameView.setVisibility(View.GONE);

		boolean restore = false;
		savedState = (FtpState) getLastNonConfigurationInstance();
		if (savedState != null) {
			restore = true;
		}

		if (restore) {
			task = savedState.task;
			config = savedState.config;
			connectTask = savedState.connectTask;
			if (connectTask != null) {
				connectTask.setListener(this);
			}
		} else {
			savedState = new FtpState();

			long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
			task = BackupTask.loadById(getContentResolver(), taskId);
			if (task != null) {
				try {
					// A config that is null, or is not an FtpConfig (the cast throws
					// ClassCastException), lands in the catch, which cancels and closes the
					// screen.
					config = (FtpConfig) task.transportInfo.getConfig();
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
			nameView.setVisibility(View.VISIBLE);
			updateFields();
		}

		// Browse clicks are handled through a BrowsePathClickListener bound to this activity.
		browseButton.setOnClickListener(new BrowsePathClickListener(this));
		TextView title = (TextView) findViewById(R.id.title_ftp);
		title.setText(getString(R.string.ftp_entity_title, getString(R.string.btn_backup)));
		UiUtils.showHelpTitle(this, R.string.help_configftp_description);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onDestroy() {
		// Detaches the connect task before this instance is destroyed; after a rotation, onCreate
		// attaches it to the next instance.
		if (connectTask != null) {
			connectTask.detach();
		}

		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Copies the live fields into the holder so the next instance resumes with the same task,
		// config edits and connect task.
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

		FtpConfig config = data.getParcelableExtra("com.belsanor.backup.CONFIG");
		if (config == null) {
			return;
		}

		switch (requestCode) {
		// MODE_UPDATE is the request code used by onBrowsePathClick, so this branch adopts the
		// browser's config, including the directory chosen there, and refills every field.
		case MODE_UPDATE:
			this.config = config;
			updateFields();
			pathField.setText(config.getDirectory());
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

			// A task inserted just above still counts as create mode and is named after its
			// transport type's title; in update mode the name copied by buildConfig is kept.
			if (mode == MODE_CREATE) {
				task.displayName = getString(config.getType().getTitleRes());
			}

			try {
				// If setConfig throws, the method returns before the row update and the screen
				// stays open.
				task.transportInfo.setConfig(config);
			} catch (IOException e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}

			ContentResolver resolver = getContentResolver();
			resolver.update(task.getUri(), task.toContentValues(), null, null);
			Toast.makeText(getApplicationContext(), R.string.toast_account_saved, Toast.LENGTH_SHORT).show();

			// Reloads the task from its URI so that task and config match the stored row before
			// the entity list opens.
			task = BackupTask.loadByUri(getContentResolver(), task.getUri());
			try {
				this.config = (FtpConfig) task.transportInfo.getConfig();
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
		FtpConfig config = buildConfig();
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

	public void onBrowsePathClick(View view) {
		FtpConfig config = buildConfig();
		if (config == null) {
			return;
		}

		// The browser starts from an empty directory, which also clears the directory in the
		// shared config until a result returns.
		config.setDirectory("");
		startActivityForResult(BucketListBackupActivity.createBackupIntent(this, config), MODE_UPDATE);
	}

	/**
	 * Stops at the first problem: an empty address is reported and focused before the username is
	 * checked, so only one error shows at a time. The password may be empty. On success the name
	 * goes into an existing task when its row is shown, and every control's value goes into
	 * config.
	 */
	private FtpConfig buildConfig() {
		String address = addressView.getText().toString();
		String username = userField.getText().toString();
		String directory = pathField.getText().toString();

		// A blank port is not treated as an error
		if (TextUtils.isEmpty(address)) {
			addressView.setError(getString(R.string.error_location_address_empty));
			addressView.requestFocus();
		} else if (TextUtils.isEmpty(username)) {
			userField.setError(getString(R.string.error_location_username_ftp_empty));
			userField.requestFocus();
		} else {
			if (task != null && nameView.getVisibility() == View.VISIBLE) {
				task.displayName = nameView.getText().toString();
			}

			if (config == null) {
				config = new FtpConfig();
			}

			config.setAddress(address);
			config.setPort(portView.getText().toString());
			config.setUsername(userField.getText().toString());
			config.setPassword(passwordField.getText().toString());
			config.setPassive(passiveModeBox.isChecked());
			config.setDirectory(directory);
			return config;
		}

		return null;
	}

	/**
	 * Fills every control from task and config and clears the address and username errors; when
	 * config is null, only the name is set.
	 */
	private void updateFields() {
		if (task != null && nameView.getVisibility() == View.VISIBLE) {
			nameView.setText(task.displayName);
		}

		if (config != null) {
			addressView.setText(config.getAddress());
			addressView.setError(null);

			portView.setText(String.valueOf(config.getPort()));

			userField.setText(config.getUsername());
			userField.setError(null);

			passwordField.setText(config.getPassword());
			passiveModeBox.setChecked(config.isPassive());

			pathField.setText(config.getDirectory());
		}
	}
}
