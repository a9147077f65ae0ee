/*
 * Lets the user link a Box account through a web sign-in page, or edit a stored one, and saves it
 * as a transport config row. On a first start with no stored config it runs the token task, and a
 * ticket passed to onTicketLoaded loads the auth page in a WebView. onAuthorized then switches the
 * screen to the form with the account details. OK runs a ConnectTask, and onConnected inserts or
 * updates the row, re-reads it, opens the restore bucket list for a new account and finishes. The
 * four tasks, the ticket and both configs are kept in a BoxnetLoadHolder across recreation, and a
 * finished task is replaced with a new one before it runs again.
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
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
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
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;

import java.io.IOException;
import java.io.StreamCorruptedException;

public class UpdateTransportConfigBoxnetSettingActivity extends Activity implements ConnectListener {
	
	// 1: a new account is being created, 2: an existing account is being updated
	private int mode;
	
	/**
	 * Stored row being edited; null until onConnected inserts one for a new account.
	 */
	private TransportConfig transportConfig;
	
	/**
	 * Box settings shown in the form and handed to ConnectTask; replaced on each authorization or
	 * account-info response.
	 */
	BoxNetConfig account;
	
	private ConnectTask authTask;

	
	BoxnetSessionLoadTask sessionTask;
	
	private BoxnetTokenLoadTask tokenTask;
	
	private BoxnetAccountLoadTask infoTask;
	
	private EditText nameField;
	
	private TextView loginView;
	
	private TextView spaceAmountView;
	
	private TextView spaceUsedView;
	
	/**
	 * Holder returned from onRetainNonConfigurationInstance; onCreate and the refresh paths also
	 * write replacement tasks into it straight away.
	 */
	BoxnetLoadHolder retained;
	
	private WebView webView;
	
	/**
	 * Ticket for the auth page, kept so a recreated screen reloads the same page instead of asking
	 * for a new token.
	 */
	String ticket;
	/**
	 * onCreate reads this extra with a default of 0, so an intent without it is treated as a
	 * lookup for id 0.
	 */
	public static Intent createIntent(Context context, long taskId) {
		Intent i = new Intent(context, UpdateTransportConfigBoxnetSettingActivity.class);
		i.putExtra("com.belsanor.backup.TASK_ID", taskId);
		return i;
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
        	// A holder here means the screen was recreated: state comes from it, and each running
        	// task is attached to this instance so its results reach the new views.
        	retained = (BoxnetLoadHolder)getLastNonConfigurationInstance();
        	if (retained != null) {
	        	transportConfig = retained.account;
	        	account = retained.config;
	        	authTask = retained.authTask;
	        	if (authTask != null) {
		        	authTask.attach(this);
	        	}
	        	tokenTask = retained.tokenTask;
	        	if (tokenTask != null) {
		        	tokenTask.attach(this);
	        	}
	        	sessionTask = retained.sessionTask;
	        	if (sessionTask != null) {
	        		sessionTask.attach(this);
	        	}
	        	infoTask = retained.accountTask;
	        	if (infoTask != null) {
		        	infoTask.attach(this);
	        	}
	        	ticket =  retained.ticket;
        	} else {
        		retained = new BoxnetLoadHolder();
	        	// When no row matches the id, transportConfig stays null and account stays null,
	        	// which gives mode 1.
	        	long taskId = getIntent().getLongExtra("com.belsanor.backup.TASK_ID", 0);
	        	transportConfig = TransportConfig.findById(getContentResolver(), taskId);
	        	if (transportConfig != null) {
		    		BoxNetConfig config = loadAccount();
		    		// A stored row whose config cannot be read cancels the screen rather than
		    		// showing an empty form.
		    		if (config == null) {
		    			setResult(RESULT_CANCELED);
		    			finish();
		    			return;
		    		}
		    		account = config;
	    		}
	        	// The three load tasks are only built here; the token task alone may run below,
	        	// and the others run from loadAuthToken and onRefreshClick.
	        	tokenTask = new BoxnetTokenLoadTask(this, this, new DialogConfig(null, getString(R.string.txt_wait)));
	        	retained.tokenTask = tokenTask;
	        	sessionTask = new BoxnetSessionLoadTask(this, this);
	        	retained.sessionTask = sessionTask;
	        	infoTask = new BoxnetAccountLoadTask(this, this, new DialogConfig(null, getString(R.string.txt_wait)));
	        	retained.accountTask = infoTask;
        	}
        	// Mode follows account, not transportConfig. On a first start it is 2 only when a stored config
        	// was loaded. Once onAuthorized has set account, a recreation comes back in mode 2 and
        	// shows the form.
        	mode = account != null ? 2 : 1;
        	webView = (WebView) findViewById(R.id.boxnet_auth);
        	webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        	WebSettings ws = webView.getSettings();
        	ws.setJavaScriptEnabled(true);
        	webView.setWebViewClient(new BoxnetLoadWebViewClient(this));    
        	webView.requestFocus(View.FOCUS_DOWN);
        	webView.setOnTouchListener(new TransportConfigFocusOnTouchListener(this));
        	this.findViewById(R.id.boxnet_settings_path_title).setVisibility(View.GONE);
        	this.findViewById(R.id.boxnet_settings_path).setVisibility(View.GONE);
        	this.findViewById(R.id.btn_browse).setVisibility(View.GONE);
        	nameField = (EditText) findViewById(R.id.boxnet_settings_name);
        	loginView = (TextView) findViewById(R.id.boxnet_settings_login);
        	spaceAmountView = (TextView) findViewById(R.id.boxnet_settings_space_amount);
        	spaceUsedView = (TextView) findViewById(R.id.boxnet_settings_space_used);
        	TextView titleView = (TextView) findViewById(R.id.title_boxnet);
    		titleView.setText(getString(R.string.boxnet_entity_title, getString(R.string.btn_restore)));
    		if (mode == 1) {
    			// With no ticket yet, the token task starts unless it is already running; a
    			// FINISHED task is replaced because an AsyncTask instance can run only once. With
    			// a retained ticket the auth page is reloaded directly.
    			if (TextUtils.isEmpty(ticket)) {
    				if (tokenTask.getStatus() != AsyncTask.Status.RUNNING) {
    					if (tokenTask.getStatus() == AsyncTask.Status.FINISHED) {
    						tokenTask = new BoxnetTokenLoadTask(this, this, new DialogConfig(null, getString(R.string.txt_wait)));
    			        	retained.tokenTask = tokenTask;
    					}
	        			tokenTask.execute();
    				}
    			} else {
					showAuthPage(ticket);
    			}
    		} 
    		if (mode == 2) {
    			showAuthForm();
    			showAccountInfo();
    		}
        }
	}
	
	@Override
	protected void onDestroy() {
		// The connect task is only detached, not cancelled, so it keeps running through recreation
		// and is reattached in onCreate. The other tasks are cancelled only when the screen is
		// finishing; across a recreation they run on and are reattached too.
		if (authTask != null) {
		    authTask.detach();
		}
		if (tokenTask != null) {
			if(tokenTask.getStatus() == AsyncTask.Status.RUNNING) {
				tokenTask.detach();
				if (isFinishing())
				    tokenTask.cancel(true);
			}
		}
		if (sessionTask != null) {
			if (sessionTask.getStatus() == AsyncTask.Status.RUNNING && isFinishing()) {
				sessionTask.cancel(true);
			}
		}
		if (infoTask != null) {
			if(infoTask.getStatus() == AsyncTask.Status.RUNNING) {
				infoTask.detach();
				if (isFinishing())
				    infoTask.cancel(true);
			}
		}	
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Copies the current fields into the holder, since tasks, account and ticket may have been
		// replaced after onCreate filled it.
		retained.account = transportConfig;
		retained.config = account;
		retained.authTask = authTask;
		retained.tokenTask = tokenTask;
		retained.sessionTask = sessionTask;
		retained.accountTask = infoTask;
		retained.ticket = ticket;
		return retained;
	}
	

	@Override
	public final void onConnected(AbstractConfig config) {
		if (config != null) {
			// A new row is inserted first so transportConfig gets an id, and from it the uri used by the
			// update below. A null insert result leaves the id at 0. A new row is a new account,
			// even when a recreation after onAuthorized brought the screen back in mode 2.
			if (transportConfig == null) {
				mode = 1;
				transportConfig = new TransportConfig();
				Uri uri = getContentResolver().insert(TransportConfigTable.CONTENT_URI, transportConfig.toContentValues());
				transportConfig.id = uri == null ? 0 : ContentUris.parseId(uri);
			} 
			// Only a new account gets its display name from the config type's title; an edited row
			// keeps the name typed in the form.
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
			// The row is read back through its uri so account matches what the provider stored.
			transportConfig = TransportConfig.findByUri(getContentResolver(), transportConfig.getUri());
			try {
				account = (BoxNetConfig) transportConfig.getConfig();
			} catch (Exception e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			// A new account goes straight on to the restore bucket list for that account; both
			// paths then close this screen.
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
	 * Returns null for a config that cannot be deserialized, after logging the cause; onCreate
	 * treats null as a reason to cancel.
	 */
	private BoxNetConfig loadAccount() {
		try {
			return (BoxNetConfig) transportConfig.getConfig();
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
	 * The typed name is copied only while the name field is visible; an account that was never
	 * authorized is sent as a blank BoxNetConfig.
	 */
	public void onOkClick(View view) {
		if (transportConfig != null) {
			if (nameField.getVisibility() == View.VISIBLE) {
				transportConfig.displayName = nameField.getText().toString();
			}
		}
		if (account == null) {
			account = new BoxNetConfig();
		}
		account.setDirectory("");
		if (account != null) {
			// A tap while the connect task is still running is ignored, so only one connect task
			// runs at a time.
			if (authTask == null || authTask.getStatus() == AsyncTask.Status.FINISHED) {
				DialogConfig config = new DialogConfig(null, getString(R.string.account_connecting));
				authTask = new ConnectTask(this, this, config);
				authTask.execute(account);
			}
		}
	}
	
	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * In mode 1 refresh reloads the sign-in page in the WebView; in mode 2 it re-runs the account
	 * task, which needs a non-empty auth token, and otherwise does nothing.
	 */
	public void onRefreshClick(View view) {
		if (mode == 1) {
			if (webView != null) {
				webView.loadUrl("javascript:window.location.reload(true)");
			}
		}
		if (mode == 2) {
			if (infoTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (infoTask.getStatus() == AsyncTask.Status.FINISHED) {
					infoTask = new BoxnetAccountLoadTask(this, this, new DialogConfig(null, getString(R.string.txt_wait)));
		        	retained.accountTask = infoTask;
				}
				if (account != null && !TextUtils.isEmpty(account.getAuthToken())) {
					infoTask.execute(new String[] {account.getAuthToken()});
				}

			}
		}
	}
	
	// Starts exchanging the current ticket for an auth token.
	static void loadAuthToken(UpdateTransportConfigBoxnetSettingActivity activity) {
		// Does nothing without a ticket or while a session task is still running; a finished task
		// is replaced and recorded in the holder so a recreation reattaches the current one.
		if (activity.ticket != null && activity.sessionTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (activity.sessionTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.sessionTask = new BoxnetSessionLoadTask(activity, activity);
				activity.retained.sessionTask = activity.sessionTask;
			}
			activity.sessionTask.execute(new String[] {activity.ticket});
		}
	}
	
	static void onTicketLoaded(UpdateTransportConfigBoxnetSettingActivity activity, String ticket) {
		activity.showAuthPage(ticket);
	}
	
	/**
	 * A null ticket cancels the screen. Otherwise the ticket is stored for recreation, the refresh
	 * button is shown, and the page for ticket "abc" is BoxnetApi.getBaseUrl() + "/auth/abc".
	 */
	private void showAuthPage(String ticket) {
		if (ticket != null) {
			this.ticket = ticket;
			findViewById(R.id.title_refresh_separator).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_title_refresh).setVisibility(View.VISIBLE);
			findViewById(R.id.title_refresh_progress).setVisibility(View.GONE);
			showPanel(R.id.boxnet_auth);
			UiUtils.showHelpTitle(this, R.string.boxnet_help_auth_description);
			final String authPageUrl = BoxnetApi.getBaseUrl() + "/auth/" + ticket;
			webView.loadUrl(authPageUrl);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * A null response is ignored. Otherwise the account is rebuilt from it, refresh controls are
	 * hidden, and the screen leaves the web page for the form.
	 */
	static void onAuthorized(UpdateTransportConfigBoxnetSettingActivity activity, AuthResponse response) {
		if (response != null) {
			activity.account = new BoxNetConfig(response);
			activity.showAccountInfo();
			activity.hideRefreshControls();
			activity.showAuthForm();
		}
	}
	
	/**
	 * Unlike onAuthorized, this refreshes the shown details but leaves the current panel in place.
	 */
	static void onAccountInfoLoaded(UpdateTransportConfigBoxnetSettingActivity activity, AuthResponse response) {
		if (response != null) {
			activity.account = new BoxNetConfig(response);
			activity.showAccountInfo();
			activity.hideRefreshControls();
		}
	}
	
	/**
	 * Fills the form from transportConfig and account. Space figures are byte counts turned into
	 * localized size strings by Formatter.formatFileSize.
	 */
	final void showAccountInfo() {
		if (transportConfig != null) {
			if (nameField.getVisibility() == View.VISIBLE) {
				nameField.setText(transportConfig.displayName);
			}
		}
		if (account != null) {
			loginView.setText(account.getLogin());
			spaceAmountView.setText(Formatter.formatFileSize(this, account.getSpaceAmount()));
			spaceUsedView.setText(Formatter.formatFileSize(this, account.getSpaceUsed()));
		}
	}
	
	/**
	 * Swaps the title refresh button for the progress indicator; hideRefreshProgress swaps them
	 * back.
	 */
	static void showRefreshProgress(UpdateTransportConfigBoxnetSettingActivity activity) {
		activity.findViewById(R.id.btn_title_refresh).setVisibility(View.GONE);
		activity.findViewById(R.id.title_refresh_progress).setVisibility(View.VISIBLE);
	}
	
	static void hideRefreshProgress(UpdateTransportConfigBoxnetSettingActivity activity) {
		activity.findViewById(R.id.btn_title_refresh).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.title_refresh_progress).setVisibility(View.GONE);
	}
	
	/**
	 * Hides the separator as well, which showAuthPage turns on, so refresh is no longer offered
	 * once the account form is shown.
	 */
	final void hideRefreshControls() {
		findViewById(R.id.title_refresh_separator).setVisibility(View.GONE);
		findViewById(R.id.btn_title_refresh).setVisibility(View.GONE);
		findViewById(R.id.title_refresh_progress).setVisibility(View.GONE);
	}
	
	final void showAuthForm() {
		showPanel(R.id.boxnet_form);
		UiUtils.showHelpTitle(this, R.string.boxnet_help_form_description);
	}
	
  
	/**
	 * Hands viewId to UiUtils.setVisibleIfMatch for the auth web view and the form panel;
	 * showAuthPage and showAuthForm change panels only through here.
	 */
	private void showPanel(int viewId) {
	    UiUtils.setVisibleIfMatch(viewId, findViewById(R.id.boxnet_auth));
	    UiUtils.setVisibleIfMatch(viewId, findViewById(R.id.boxnet_form));
	}
}
