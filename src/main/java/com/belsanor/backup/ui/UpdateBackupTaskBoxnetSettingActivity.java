/*
 * Signs a backup task into a Box.net account and edits its destination folder, in one of two
 * stages. With no stored config the screen is in the credentials stage: BoxnetTokenTask obtains a
 * ticket, startAuth loads the sign-in page for it in the web view, runSessionTask exchanges the
 * ticket, and onAccountLoaded turns the response into a config and shows the form. In the settings
 * stage the form shows login, space and path. OK runs a ConnectTask whose onConnected saves the
 * config into the task row and opens the entity list. The async tasks, config and ticket survive
 * recreation in a BoxnetSettingHolder and are reattached in onCreate.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.boxnet.api.AuthResponse;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;

public class UpdateBackupTaskBoxnetSettingActivity extends Activity implements
		ConnectListener {
	/**
	 * onCreate derives the stage from whether a config exists: a null config shows the web
	 * sign-in, and a non-null one shows the settings form.
	 */
	private static final int AUTH_STAGE_ASK_CREDENTIALS = 1;
	private static final int AUTH_STAGE_UPDATE_SETTINGS = 2;
	private BoxnetAccountTask refreshTask;
	private ConnectTask authTask;
	BoxnetSessionTask sessionTask;
	private BoxnetTokenTask tokenTask;
	private TextView loginLabel;
	private TextView spaceAmountLabel;
	private TextView spaceUsedLabel;
	private EditText pathField;
	private WebView authWebView;
	/**
	 * Set by startAuth and carried across recreation; while it is null, runSessionTask does
	 * nothing.
	 */
	String ticket;
	private int authStage;
	private BackupTask task;
	BoxNetConfig boxnetConfig;
	/**
	 * Holds the task instances and state handed back by getLastNonConfigurationInstance. Whenever
	 * a finished token, session or account task is replaced, the holder gets the new instance.
	 */
	BoxnetSettingHolder retainedState;
	private EditText nameField;

	public static Intent createIntent(Context context, long taskId) {
		Intent newIntent = new Intent(context,
				UpdateBackupTaskBoxnetSettingActivity.class);
		newIntent.putExtra("com.belsanor.backup.TASK_ID", taskId);
		return newIntent;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			setContentView(R.layout.activity_settings_boxnet);
			// A non-null holder means the screen is being recreated after a configuration change.
			// The tasks already under way are reused and attached to this instance instead of
			// being started again.
			boolean mayRestore = (retainedState = (BoxnetSettingHolder) getLastNonConfigurationInstance()) != null;
			if (mayRestore) {
				task = retainedState.task;
				boxnetConfig = retainedState.config;
				authTask = retainedState.authTask;
				if (authTask != null)
					authTask.attach(this);
				tokenTask = retainedState.tokenTask;
				if (tokenTask != null)
					tokenTask.attach(this);
				sessionTask = retainedState.sessionTask;
				if (sessionTask != null)
					sessionTask.attach(this);
				refreshTask = retainedState.accountTask;
				if (refreshTask != null)
					refreshTask.attach(this);
				ticket = retainedState.ticket;
			} else {
				// First time initialization
				retainedState = new BoxnetSettingHolder();
				// With no id extra the lookup uses 0. If the task loads but its config is
				// unreadable or null, the screen ends as cancelled. If the task fails to load,
				// boxnetConfig stays null, which selects the credentials stage.
				long id = getIntent().getLongExtra("com.belsanor.backup.TASK_ID", 0);
				task = BackupTask.loadById(getContentResolver(), id);
				if (task != null)
					try {
						boxnetConfig = ((BoxNetConfig) task.transportInfo
								.getConfig());
						if (boxnetConfig == null)
							throw new Exception();
					} catch (Exception e) {
						Log.e("com.belsanor.backup", e.getMessage(), e);
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
				tokenTask = new BoxnetTokenTask(this, this,
						new DialogConfig(null, getString(R.string.txt_wait)));
				retainedState.tokenTask = tokenTask;
				sessionTask = new BoxnetSessionTask(this, this);
				retainedState.sessionTask = sessionTask;
				refreshTask = new BoxnetAccountTask(this, this,
						new DialogConfig(null, getString(R.string.txt_wait)));
				retainedState.accountTask = refreshTask;
			}
			// After a recreation this is computed again from the retained config, so a restart
			// after onAccountLoaded comes back in the settings stage.
			authStage = boxnetConfig != null ? AUTH_STAGE_UPDATE_SETTINGS
					: AUTH_STAGE_ASK_CREDENTIALS;
			authWebView = (WebView) findViewById(R.id.boxnet_auth);
			authWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			authWebView.getSettings().setJavaScriptEnabled(true);
			authWebView.setWebViewClient(new BoxnetWebViewClient(this));
			authWebView.requestFocus(View.FOCUS_DOWN);
			authWebView.setOnTouchListener(new FocusOnTouchListener(this));
			nameField = (EditText) findViewById(R.id.boxnet_settings_name);
			loginLabel = (TextView) findViewById(R.id.boxnet_settings_login);
			spaceAmountLabel = (TextView) findViewById(R.id.boxnet_settings_space_amount);
			spaceUsedLabel = (TextView) findViewById(R.id.boxnet_settings_space_used);
			pathField = (EditText) findViewById(R.id.boxnet_settings_path);
			((TextView) findViewById(R.id.title_boxnet))
					.setText(getString(R.string.boxnet_entity_title,
							getString(R.string.btn_backup)));
			if (authStage == AUTH_STAGE_ASK_CREDENTIALS) {
				// An AsyncTask instance can be executed only once, so a finished token task is
				// replaced before it runs, and a running one is left alone. If a ticket survived a
				// recreation, the token request is skipped and the sign-in page is loaded again.
				if (TextUtils.isEmpty(ticket)) {
					if (tokenTask.getStatus() != Status.RUNNING) {
						if (tokenTask.getStatus() == Status.FINISHED) {
							tokenTask = new BoxnetTokenTask(this,
									this,
									new DialogConfig(null, getString(R.string.txt_wait)));
							retainedState.tokenTask = tokenTask;
						}
						tokenTask.execute();
					}
				} else
					startAuth(ticket);
			}
			if (authStage == AUTH_STAGE_UPDATE_SETTINGS) {
				showFormLayout();
				updateViews();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// The connect task is only detached, so it can continue and be reattached after
		// recreation. The other tasks are cancelled if still running only when the screen is
		// finishing; across a recreation they run on and onCreate reattaches them. The token and
		// account tasks are detached first so they stop calling back into this instance.
		if (authTask != null)
			authTask.detach();
		if (tokenTask != null && tokenTask.getStatus() == Status.RUNNING) {
			tokenTask.detach();
			if (isFinishing())
				tokenTask.cancel(true);
		}
		if (sessionTask != null && sessionTask.getStatus() == Status.RUNNING && isFinishing()) {
			sessionTask.cancel(true);
		}
		if (refreshTask != null && refreshTask.getStatus() == Status.RUNNING) {
			refreshTask.detach();
			if (isFinishing())
				refreshTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Every field is copied back because onOkClick and onActivityResult replace authTask and
		// boxnetConfig without updating the holder.
		retainedState.task = task;
		retainedState.config = boxnetConfig;
		retainedState.authTask = authTask;
		retainedState.tokenTask = tokenTask;
		retainedState.sessionTask = sessionTask;
		retainedState.accountTask = refreshTask;
		retainedState.ticket = ticket;
		return retainedState;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			BoxNetConfig config = (BoxNetConfig) data
					.getParcelableExtra("com.belsanor.backup.CONFIG");
			// Request code 2 comes from onBrowseClick. A returned config replaces the current one
			// whole, including its directory.
			if ((config != null) && (requestCode == 2)) {
				boxnetConfig = config;
				updateViews();
			}
		}
	}

	@Override
	public final void onConnected(AbstractConfig config) {
		if (config != null){
			// With no stored task, a new row is inserted first. A null insert URI leaves the id at
			// 0. A new row is a freshly signed-in account, even when a recreation after sign-in
			// brought the screen back in the settings stage.
			if (task == null) {
				authStage = AUTH_STAGE_ASK_CREDENTIALS;
				task = new BackupTask();
				Uri uri = getContentResolver().insert(BackupTasks.contentUri,
						task.toContentValues());
				task.taskId = uri == null ? 0 : ContentUris.parseId(uri);
			}
			// Only a fresh sign-in names the task after the transport type's title, so an existing
			// task keeps the name taken from the form.
			if (authStage == AUTH_STAGE_ASK_CREDENTIALS){
				task.displayName = getString(config.getType().getTitleRes());
			}
			try {
				task.transportInfo.setConfig(config);
			} catch (IOException e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			getContentResolver().update(task.getUri(), task.toContentValues(),
					null, null);
			Toast.makeText(getApplicationContext(),
					R.string.toast_account_saved, Toast.LENGTH_SHORT).show();
			// The row is read back so that task and boxnetConfig match what was stored before the
			// entity list opens. If the config cannot be parsed, the error is logged and the
			// screen stays open.
			task = BackupTask.loadByUri(getContentResolver(), task.getUri());
			try {
				boxnetConfig = ((BoxNetConfig) task.transportInfo
						.getConfig());
			} catch (Exception e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			startActivity(UpdateBackupTaskEntityListActivity.newIntent(this,
					task.taskId));
		}
	}

	@Override
	public final void onError(int code, String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	public void onHomeClick(View v) {
		UiUtils.startMainActivity(this);
	}

	public void onOkClick(View v) {
		// A new connection starts only when none exists or the previous one has finished, so
		// repeated taps never run two connects at once.
		if (readForm() != null && (authTask == null || authTask.getStatus() == Status.FINISHED)) {
			DialogConfig progressConfig = new DialogConfig(null,
					getString(R.string.account_connecting));
			authTask = new ConnectTask(this, this, progressConfig);
			authTask.execute(boxnetConfig);
		}
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onBrowseClick(View v) {
		if (readForm() != null) {
			// readForm stores the typed path, which is then cleared so the folder browser starts
			// from the top. The chosen folder comes back in onActivityResult with request code 2.
			boxnetConfig.setDirectory( "" );
			startActivityForResult(
					BucketListBackupActivity.createBackupIntent(this,
							boxnetConfig), 2);
		}
	}

	public void onRefreshClick(View v) {
		// In the credentials stage a refresh reloads the sign-in page through JavaScript. In the
		// settings stage the account task runs again with the stored auth token: it is skipped
		// while one is running, a finished one is replaced, and with no token nothing happens.
		if ((authStage == AUTH_STAGE_ASK_CREDENTIALS) && (authWebView != null))
			authWebView.loadUrl("javascript:window.location.reload(true)");
		if (authStage == AUTH_STAGE_UPDATE_SETTINGS) {
			if (refreshTask.getStatus() == Status.RUNNING)
				return;
			else if (refreshTask.getStatus() == Status.FINISHED) {
				refreshTask = new BoxnetAccountTask(this, this,
						new DialogConfig(null, getString(R.string.txt_wait)));
				retainedState.accountTask = refreshTask;
			}
			if ((boxnetConfig != null)
					&& !TextUtils.isEmpty(boxnetConfig.getAuthToken()))
				refreshTask.execute(new String[] { boxnetConfig.getAuthToken() });
		}
	}

	void runSessionTask() {
		// Needs a ticket from startAuth. As with the other tasks, a finished session task is
		// swapped for a new one and the holder is updated.
		if (ticket != null && sessionTask.getStatus() != Status.RUNNING) {
			if (sessionTask.getStatus() == Status.FINISHED) {
				sessionTask = new BoxnetSessionTask(this, this);
				retainedState.sessionTask = sessionTask;
			}
			sessionTask.execute(new String[] { ticket });
		}
	}

	 void startAuth(String ticket) {
		 // A null ticket ends the screen as cancelled. Otherwise the refresh button replaces the
		 // spinner and the web view is shown; for the ticket abc, the page is the API base URL
		 // followed by /auth/abc.
		 if (ticket != null) {
			 this.ticket = ticket;
			 findViewById(R.id.title_refresh_separator).setVisibility(
					 View.VISIBLE);
			 findViewById(R.id.btn_title_refresh).setVisibility(
					 View.VISIBLE);
			 findViewById(R.id.title_refresh_progress).setVisibility(
					 View.GONE);
			 showAuthView(R.id.boxnet_auth);
			 UiUtils.showHelpTitle(this,
					 R.string.boxnet_help_auth_description);
			 final String url;
			 url = 
					 BoxnetApi.getBaseUrl() + "/auth/"+ticket;
			 authWebView.loadUrl(url);
		 }
		 else
		 {
			 this.setResult(RESULT_CANCELED);
			 finish();
		 }
	 }

	/**
	 * Runs on first sign-in: the response becomes the whole config, and the screen moves from the
	 * web view to the form. authStage is left unchanged, so unless the screen is recreated,
	 * onConnected still names the task.
	 */
	void onAccountLoaded(AuthResponse response) {
		if (response != null) {
			boxnetConfig = new BoxNetConfig(response);
			updateViews();
			hideRefreshControls();
			showFormLayout();
		}
	}

	void onAccountRefreshed(AuthResponse response) {
		if (response != null) {
			// Keep the chosen directory across the refreshed account data
			String directory = boxnetConfig != null ? boxnetConfig.getDirectory() : "";
			boxnetConfig = new BoxNetConfig(response);
			boxnetConfig.setDirectory( directory );
			updateViews();
			hideRefreshControls();
		}
	}

	/**
	 * Copies the form into state. The name is copied only when a task exists and its field is
	 * visible. The path goes into boxnetConfig, which is created empty if missing, so the returned
	 * config is never null.
	 */
	private BoxNetConfig readForm() {
		final String path = pathField.getText().toString();
		if ((task != null) && (nameField.getVisibility() == View.VISIBLE))
			task.displayName = nameField.getText().toString();
		if (boxnetConfig == null)
			boxnetConfig = new BoxNetConfig();
		boxnetConfig.setDirectory( path );
		return boxnetConfig;
	}

	final void updateViews() {
		// Does the reverse of readForm; with no config, only the name is filled. The space figures
		// are byte counts, formatted for display.
		if ((task != null) && (nameField.getVisibility() == View.VISIBLE))
			nameField.setText(task.displayName);
		if (boxnetConfig != null) {
			loginLabel.setText(boxnetConfig.getLogin());
			spaceAmountLabel
					.setText(android.text.format.Formatter.formatFileSize(this,
							boxnetConfig.getSpaceAmount()));
			spaceUsedLabel
					.setText(android.text.format.Formatter.formatFileSize(this,
							boxnetConfig.getSpaceUsed()));
			pathField.setText(boxnetConfig.getDirectory());
		}
	}

	void showRefreshProgress() {
		findViewById(R.id.btn_title_refresh).setVisibility(View.GONE);
		findViewById(R.id.title_refresh_progress).setVisibility(View.VISIBLE);
	}

	void hideRefreshProgress() {
		findViewById(R.id.btn_title_refresh).setVisibility(View.VISIBLE);
		findViewById(R.id.title_refresh_progress).setVisibility(View.GONE);
	}

	final void hideRefreshControls() {
		findViewById(R.id.title_refresh_separator).setVisibility(View.GONE);
		findViewById(R.id.btn_title_refresh).setVisibility(View.GONE);
		findViewById(R.id.title_refresh_progress).setVisibility(View.GONE);
	}

	final void showFormLayout() {
		showAuthView(R.id.boxnet_form);
		UiUtils.showHelpTitle(this,
				R.string.boxnet_help_form_description);
	}

	/**
	 * Passes the chosen panel id, together with each of the two panels (the web view and the
	 * form), to UiUtils.setVisibleIfMatch.
	 */
	private void showAuthView(int id) {
		UiUtils.setVisibleIfMatch(id, findViewById(R.id.boxnet_auth));
		UiUtils.setVisibleIfMatch(id, findViewById(R.id.boxnet_form));
	}

}
