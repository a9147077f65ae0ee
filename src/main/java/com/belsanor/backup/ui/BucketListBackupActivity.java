/*
 * Shows the remote folders of one account config and lets the user open, create, rename or delete
 * a folder, then returns the config with the chosen directory to the caller. onCreate either takes
 * its fields from the object retained across a configuration change or reads the config from the
 * intent, and onRetainNonConfigurationInstance fills that same object, so the create, delete,
 * rename and connect tasks outlive rotation. onResume starts a listing through BucketListLoadTask.
 * The static helpers, called from popup and dialog listeners, start the folder tasks. Folder
 * operations act on selectedPath, a bare name set by showQuickActions, inside the folder held in
 * selectedBucket.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.ConnectListener;
import com.belsanor.backup.boxnet.ConnectTask;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.AuthDialog;
import com.belsanor.backup.widget.DirectoryCreateDialog;
import com.belsanor.backup.widget.DirectoryRenameDialog;

import java.util.ArrayList;

import lib.quickaction.popup.QuickActionItem;
import lib.quickaction.popup.QuickActionPopup;

/**
 * Lists remote folders so the user can pick one as the target directory of the account config. The
 * chosen config goes back to the caller as the "com.belsanor.backup.CONFIG" extra with RESULT_OK.
 */
public class BucketListBackupActivity extends ListActivity implements ConnectListener {

	/**
	 * Holder handed across configuration changes; onCreate creates a fresh one when nothing was
	 * retained.
	 */
	private BucketListState retainedState;
	/**
	 * Not retained: each instance builds its own, and onDestroy cancels it if it is still running.
	 */
	private BucketListLoadTask loadTask;
	AbstractConfig config;
	/**
	 * Folder whose contents are shown; null until one is opened, and then the title shows no path.
	 */
	RemoteFile selectedBucket;
	ArrayList buckets;
	ListEntryAdapter adapter;
	CreateFolderTask createTask;
	DeleteFolderTask deleteTask;
	RenameFolderTask renameTask;
	ConnectTask connectTask;
	/**
	 * Name of the folder last picked in the quick-action popup, not its full path; rename and
	 * delete act on it.
	 */
	String selectedPath;


	public static Intent createBackupIntent(Context context, AbstractConfig account) {
		Intent i = new Intent(context, BucketListBackupActivity.class);
		i.putExtra("com.belsanor.backup.CONFIG", (Parcelable) account);
		// Action 1 makes onCreate use the backup layout with the help title.
		i.putExtra("com.belsanor.backup.ACTION", 1);
		return i;
	}

	public static Intent createSdcardIntent(Context context, AbstractConfig account) {
		Intent i = new Intent(context, BucketListBackupActivity.class);
		i.putExtra("com.belsanor.backup.CONFIG", (Parcelable) account);
		// Action 2 makes onCreate use the sdcard layout, without the help title.
		i.putExtra("com.belsanor.backup.ACTION", 2);
		return i;
	}

	public BucketListBackupActivity() {
		buckets = new ArrayList();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override   
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// A missing action extra counts as 1; any value other than 1 or 2 closes the activity
		// without setting a result.
		switch (intent.getIntExtra("com.belsanor.backup.ACTION", 1)) {
		case 1:
			setContentView(R.layout.activity_buckets_backup);
			UiUtils.showHelpTitle(this, R.string.help_browse_description);
			break;
		case 2:
			setContentView(R.layout.activity_buckets_sdcard);
			break;
		default:
			finish();
			return;
		}
		buckets.clear();
		// Non-null only when the previous instance returned its state from
		// onRetainNonConfigurationInstance during a configuration change.
		retainedState = (BucketListState) getLastNonConfigurationInstance();
		boolean wasRotated = retainedState != null;
		if (wasRotated) {
			config = retainedState.connectionInfo;
			buckets = retainedState.buckets;
			selectedBucket = retainedState.folder;
			createTask = retainedState.createTask;
			// Each retained task is handed this instance, because the activity that started it has
			// been destroyed.
			if (createTask != null) {
				createTask.relink(this);
			}
			deleteTask = retainedState.deleteTask;
			if (deleteTask != null) {
				deleteTask.relink(this);
			}
			renameTask = retainedState.renameTask;
			if (renameTask != null) {
				renameTask.relink(this);
			}
			connectTask = retainedState.connectTask;
			if (connectTask != null) {
				connectTask.attach(this);
			}
		} else {
			retainedState = new BucketListState();
			config = intent
					.getParcelableExtra("com.belsanor.backup.CONFIG");
			// Without a config there is nothing to list, so the caller gets RESULT_CANCELED.
			if (config == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			buckets = new ArrayList();
		}
		updateTitle();
		// The load task is always new, even after rotation, because the old one belonged to the
		// destroyed instance.
		loadTask = new BucketListLoadTask(this, config);
		adapter = new ListEntryAdapter(this);
		getListView().setAdapter(adapter);
		getListView().setOnCreateContextMenuListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the current folder, including the first resume after onCreate, and
		// no canProceed check is made here.
		refreshBuckets(selectedBucket);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stores the current fields in the same object that the next onCreate reads back; loadTask
		// is left out.
		retainedState.connectionInfo = config;
		retainedState.buckets = buckets;
		retainedState.folder = selectedBucket;
		retainedState.createTask = createTask;
		retainedState.deleteTask = deleteTask;
		retainedState.renameTask = renameTask;
		retainedState.connectTask = connectTask;
		return retainedState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the listing is cancelled. The other tasks just lose their progress dialogs, so they
		// can still be relinked after a configuration change.
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (createTask != null) {
			createTask.dismissProgress();
		}
		if (deleteTask != null) {
			deleteTask.dismissProgress();
		}
		if (renameTask != null) {
			renameTask.dismissProgress();
		}
		if (connectTask != null) {
			connectTask.dismissProgress();
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ListEntry entry = (ListEntry) adapter.getItem(position);
		if (entry != null) {
			entry.open();
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 9: {
			dialog = new DirectoryCreateDialog(this,
					new BucketBackupCreateListener(this));
			break;
		}

		case 10: {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.dialog_delete_confirmation);
			builder.setMessage(R.string.directory_delete_confirmation_message);
			builder.setCancelable(true);
			builder.setNegativeButton(getText(android.R.string.cancel), null);
			builder.setPositiveButton(android.R.string.ok,
					new BucketBackupDeleteConfirmListener(this));
			dialog = builder.create();
			break;
		}

		case 11: {
			dialog = new DirectoryRenameDialog(this,
					new BucketBackupNameListener(this));
			break;
		}


		case 12: {
			dialog = new AuthDialog(this, new BucketBackupRefreshListener(this));
			break;
		}

		case 13: {
			dialog = new AuthDialog(this, new BucketBackupReconnectListener(this));
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		// showDialog reuses the dialog it built before, so the current name is filled in on each
		// showing; a null selectedPath leaves the text of the last showing.
		case 11: {
			String path = selectedPath;
			if (path != null) {
				DirectoryRenameDialog renameDialog = (DirectoryRenameDialog) dialog;
				renameDialog.setName(path);
			}
			break;
		}

		default: {
		}
		}
	}

	@Override
	public final void onConnected(AbstractConfig updatedCredentials) {
		// A null config leaves the activity open. Otherwise the updated config goes back as the
		// result, as in onSelectPathClick.
		if (updatedCredentials != null) {
			Intent data = new Intent();
			data.putExtra("com.belsanor.backup.CONFIG", (Parcelable) updatedCredentials);
			setResult(RESULT_OK, data);
			finish();
		}
	}


	@Override
	public final void onError(int code, String message) {
		// Code 3 opens auth dialog 13, whose listener reconnects; any other code shows the message
		// as a short toast.
		if (code == 3) {
			showDialog(13);
		} else {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public void onHomeClick(View v) {
		UiUtils.startMainActivity(this);
	}

	public void onRefreshClick(View v) {
		if (canProceed()) {
			refreshBuckets(selectedBucket);
		}
	}

	public void onAddClick(View v) {
		if (canProceed()) {
			showDialog(9);
		}
	}

	public void onSelectPathClick(View v) {
		if (canProceed()) {
			// If no folder was opened, the config keeps its existing directory and is still
			// returned with RESULT_OK. For example, an opened folder with path "/photos" sets the
			// directory to "/photos".
			if (selectedBucket != null) {
				config.setDirectory(selectedBucket.getPath());
			}
			Intent data = new Intent();
			data.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	static void showRenameFolderDialog(BucketListBackupActivity activity) {
		// Both helpers need a name picked through showQuickActions and a transport that may
		// proceed.
		if (activity.canProceed() && activity.selectedPath != null) {
			activity.showDialog(11);
		}
	}

	static void showDeleteFolderDialog(BucketListBackupActivity activity) {
		if (activity.canProceed() && activity.selectedPath != null) {
			activity.showDialog(10);
		}
	}

	// Lets the transport decide whether it can work with the current connectivity and storage state.
	final boolean canProceed() {
		boolean isOnline = ConnectivityHelper.isOnline(this);
		boolean isAvailable = ConnectivityHelper.isStorageMounted();
		boolean isAccessible = ConnectivityHelper.isStorageWritable();
		// Storage goes in as one flag that is true only when it is mounted and writable.
		return config.getType().isEnabled(isOnline, isAvailable && isAccessible);
	}

	/**
	 * Joins the backup label, the transport title and, once a folder is opened, its path with " -
	 * ".
	 */
	final void updateTitle() {
		TextView title = (TextView) findViewById(R.id.transport_title);
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.btn_backup));
		sb.append(" - ");
		sb.append(getString(config.getType().getTitleRes()));
		if (selectedBucket != null) {
			sb.append(" - ");
			sb.append(selectedBucket.getPath());
		}
		title.setText(sb.toString());
	}


	final void refreshBuckets(RemoteFile folder) {
		// An AsyncTask runs only once. A running listing drops the request, a finished one is
		// replaced, and a pending one, fresh from onCreate, is started.
		if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadTask = new BucketListLoadTask(this, config);
			}
			loadTask.execute(new RemoteFile[] {folder});
		}
	}

	static void createFolder(BucketListBackupActivity activity, String name) {
		// Same guard as refreshBuckets. The new folder is created inside selectedBucket as it was
		// when the task was built.
		if (activity.createTask == null || activity.createTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (activity.createTask == null || activity.createTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.createTask = new CreateFolderTask(activity,
						new DialogConfig(null, activity.getString(R.string.account_connecting)),
						activity.config, activity.selectedBucket);
			}
			activity.createTask.execute(new String[] {name});
		}
	}

	static void deleteFolder(BucketListBackupActivity activity) {
		// Needs a selected name and is dropped while a previous deleteTask runs. The task gets the
		// current folder and the name of the folder to delete.
		if (activity.selectedPath != null
				&& (activity.deleteTask == null || activity.deleteTask.getStatus() != AsyncTask.Status.RUNNING)) {
			if (activity.deleteTask == null || activity.deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.deleteTask = new DeleteFolderTask(activity,
						new DialogConfig(null, activity.getString(R.string.account_connecting)),
						activity.config, activity.selectedBucket);
			}
			activity.deleteTask.execute(new String[] {activity.selectedPath});
		}
	}

	static void renameFolder(BucketListBackupActivity activity, String newName) {
		if (activity.selectedPath != null
				&& (activity.renameTask == null || activity.renameTask.getStatus() != AsyncTask.Status.RUNNING)) {
			if (activity.renameTask == null || activity.renameTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.renameTask = new RenameFolderTask(activity,
						new DialogConfig(null, activity.getString(R.string.account_connecting)),
						activity.config, activity.selectedBucket);
			}
			// Parameters are the current name first, then the new one.
			activity.renameTask.execute(new String[] {activity.selectedPath, newName});
		}
	}

	static void reconnect(BucketListBackupActivity activity) {
		// A pending or running connect task blocks a new attempt. The activity goes in twice; it
		// implements ConnectListener, so it can receive onConnected and onError.
		if (activity.connectTask == null || activity.connectTask.getStatus() == AsyncTask.Status.FINISHED) {
			DialogConfig progress = new DialogConfig(null,
					activity.getString(R.string.account_connecting));
			activity.connectTask = new ConnectTask(activity, activity, progress);
			activity.connectTask.execute(new AbstractConfig[] {activity.config});
		}
	}

	// Swaps the title buttons for the progress indicator while loading.
	static void setRefreshing(BucketListBackupActivity activity, boolean refreshing) {
		activity.findViewById(R.id.btn_select_path).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.btn_add_path).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.btn_title_refresh).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.title_refresh_progress).setVisibility(!refreshing ? View.GONE : View.VISIBLE);
	}

	static void showQuickActions(BucketListBackupActivity activity, View anchor, RemoteFile folder) {
		// Only the name is kept; the rename and delete tasks pair it with the selectedBucket they
		// were built with.
		activity.selectedPath = folder.getName();
		QuickActionPopup popup = new QuickActionPopup(anchor);
		popup.prepare();
		// The popup gets three items, open, rename and delete, and each listener is given the
		// popup.
		QuickActionItem openItem = new QuickActionItem();
		openItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_view));
		openItem.setOnClickListener(new BucketBackupItemClickListener(activity, popup, folder));
		popup.addActionItem(openItem);
		QuickActionItem renameItem = new QuickActionItem();
		renameItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_edit));
		renameItem.setOnClickListener(new BucketBackupRenameClickListener(activity, popup));
		popup.addActionItem(renameItem);
		QuickActionItem deleteItem = new QuickActionItem();
		deleteItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_delete));
		deleteItem.setOnClickListener(new BucketBackupDeleteClickListener(activity, popup));
		popup.addActionItem(deleteItem);
		popup.show();
	}
}
