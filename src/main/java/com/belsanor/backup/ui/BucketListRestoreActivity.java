/*
 * Lists the backups in a remote folder for one account config and lets the user restore, view,
 * rename or delete the backup picked from a quick-action popup. The pick is held in bucket.
 * Restore, view and rename go through a password dialog first when the backup is encrypted, and
 * each checks the stored password against the backup before it acts. Restore and view build a
 * RestoreAction and start another activity. Rename and delete run tasks that, like the listing,
 * are refused while a previous run is active. The config, folder, list and these two tasks are
 * kept across configuration changes in a RestoreListState and relinked to the new instance.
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
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.model.RestoreAction;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.AuthDialog;
import com.belsanor.backup.widget.PasswordDialog;
import com.belsanor.backup.widget.RenameBucketDialog;

import java.util.ArrayList;

import lib.quickaction.popup.QuickActionItem;
import lib.quickaction.popup.QuickActionPopup;

/**
 * Unlike the backup folder list, this screen sets no result on success; it hands off to
 * RestoreActivity or BucketEntityListActivity.
 */
public class BucketListRestoreActivity extends ListActivity {

	private RestoreListState retainedState;
	private RestoreListLoadTask loadTask;
	AbstractConfig config;
	RemoteFile selectedBucket;
	/**
	 * Kept across configuration changes through RestoreListState.entries.
	 */
	ArrayList<RemoteFile> buckets;
	ListRowAdapter adapter;
	DeleteBucketTask deleteTask;
	RenameBucketTask renameTask;
	/**
	 * Backup picked in the quick-action popup. refreshBuckets clears it whenever a listing starts,
	 * so every action needs a fresh pick afterwards.
	 */
	BackupInfo bucket;
	/**
	 * Checked against an encrypted bucket by startRestore, openBucketEntities and renameBucket
	 * before it is used.
	 */
	String password;

	public static Intent createRestoreIntent(Context context, AbstractConfig account) {
		Intent i = new Intent(context, BucketListRestoreActivity.class);
		i.putExtra("com.belsanor.backup.CONFIG", (Parcelable) account);
		// No action extra; this screen has a single layout.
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
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_buckets_restore);

		// This is non-null only after a configuration change. renameTask and deleteTask are handed
		// this new instance.
		retainedState = (RestoreListState) getLastNonConfigurationInstance();
		boolean wasRotated = retainedState != null;
		if (wasRotated) {
			config = retainedState.backup;
			buckets = retainedState.entries;
			selectedBucket = retainedState.currentFolder;

			renameTask = retainedState.renameTask;
			if (renameTask != null) {
				renameTask.relink(this);
			}
			deleteTask = retainedState.deleteTask;
			if (deleteTask != null) {
				deleteTask.relink(this);
			}
		} else {
			retainedState = new RestoreListState();
			// Without a config the caller gets RESULT_CANCELED and nothing is listed.
			config = intent.getParcelableExtra("com.belsanor.backup.CONFIG");
			if (config == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			buckets = new ArrayList();
		}

		// Never retained: the destroyed instance's listing was cancelled in its onDestroy, so a
		// new one is built here.
		loadTask = new RestoreListLoadTask(this, config);
		adapter = new ListRowAdapter(this);
		getListView().setAdapter(adapter);
		getListView().setOnCreateContextMenuListener(this);
		updateTitle();

		UiUtils.setInfoBar(this, R.string.help_bucketlistactivity_title_collapse, R.string.help_bucketlistactivity_title_unwrap, R.string.help_bucketlistactivity_description);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a listing, which also clears the picked bucket if the listing
		// actually starts.
		refreshBuckets(selectedBucket);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// These field names must match the reads in onCreate.
		retainedState.backup = config;
		retainedState.entries = buckets;
		retainedState.currentFolder = selectedBucket;
		retainedState.renameTask = renameTask;
		retainedState.deleteTask = deleteTask;
		return retainedState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the listing is cancelled. The rename and delete tasks keep running with their
		// progress dialogs dismissed, ready to be relinked.
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (deleteTask != null) {
			deleteTask.dismissProgress();
		}
		if (renameTask != null) {
			renameTask.dismissProgress();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ListRow entry = (ListRow) adapter.getItem(position);
		if (entry != null) {
			entry.open();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3: {
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.delete_confirmation_message);
			builder.setMessage(R.string.data_will_be_overwritten_with_the_contents_of_your_backup);
			builder.setCancelable(true);
			// Only the positive button has a listener; "no" just closes the dialog.
			builder.setNegativeButton(getText(android.R.string.no), null);
			builder.setPositiveButton(android.R.string.yes,
					new RestoreDialogClickListener(this));
			dialog = builder.create();
			break;
		}

		case 4: {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.dialog_delete_confirmation);
			builder.setMessage(R.string.bucket_delete_confirmation_message);
			builder.setCancelable(true);
			builder.setNegativeButton(getText(android.R.string.cancel), null);
			builder.setPositiveButton(android.R.string.ok,
					new RestoreDeleteConfirmListener(this));
			dialog = builder.create();
			break;
		}
		case 5: {
			dialog = new RenameBucketDialog(this, new RestoreRenameListener(this));
			break;
		}
		case 6: {
			dialog = new PasswordDialog(this, new RestorePasswordListener(this));
			break;
		}
		case 7: {
			dialog = new PasswordDialog(this, new RenamePasswordListener(this));
			break;
		}
		case 8: {
			dialog = new PasswordDialog(this, new ViewPasswordListener(this));
			break;
		}
		case 18: {
			dialog = new AuthDialog(this, new ConnectionSettingsListener(this));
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
		case 5: {
			// The rename dialog is reused between showings, so the picked backup's current name is
			// filled in each time; with no pick the old text stays.
			BackupInfo bucket = this.bucket;
			if (bucket != null) {
				RenameBucketDialog renameDialog = (RenameBucketDialog) dialog;
				renameDialog.setName(bucket.getName());
			}
			break;
		}
		default: {
		}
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

	// Encrypted backups ask for the password first.
	static void confirmRestore(BucketListRestoreActivity activity) {
		if (activity.canProceed() && activity.bucket != null) {
			if (activity.bucket.isEncrypted()) {
				activity.showDialog(6);
			} else {
				activity.showDialog(3);
			}
		}
	}

	static void viewBucket(BucketListRestoreActivity activity) {
		// An unencrypted backup opens straight away, and an encrypted one first asks for its
		// password through dialog 8.
		if (activity.canProceed() && activity.bucket != null) {
			if (activity.bucket.isEncrypted()) {
				activity.showDialog(8);
			} else {
				activity.openBucketEntities();
			}
		}
	}

	static void confirmDeleteBucket(BucketListRestoreActivity activity) {
		// Delete asks for confirmation only, even for encrypted backups.
		if (activity.canProceed() && activity.bucket != null) {
			activity.showDialog(4);
		}
	}

	static void showRenameBucket(BucketListRestoreActivity activity) {
		if (activity.canProceed() && activity.bucket != null) {
			// An encrypted backup first shows password dialog 7 instead of the rename dialog 5.
			if (activity.bucket.isEncrypted()) {
				activity.showDialog(7);
			} else {
				activity.showDialog(5);
			}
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

	final void updateTitle() {
		TextView title = (TextView) findViewById(R.id.transport_title);
		StringBuilder sb = new StringBuilder();
		// Same title scheme as the backup list, but with the restore label.
		sb.append(getString(R.string.btn_restore));
		sb.append(" - ");
		sb.append(getString(config.getType().getTitleRes()));
		if (selectedBucket != null) {
			sb.append(" - ");
			sb.append(selectedBucket.getPath());
		}
		title.setText(sb.toString());
	}

	final void refreshBuckets(RemoteFile folder) {
		if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadTask = new RestoreListLoadTask(this, config);
			}
			loadTask.execute(new RemoteFile[] {folder});
			// The pick is cleared only when a listing actually starts; a request dropped because
			// one is running keeps it.
			bucket = null;
		}
	}

	static void startRestore(BucketListRestoreActivity activity) {
		// Does nothing without a picked backup, and does not call canProceed; confirmRestore did
		// that before its dialog.
		if (activity.bucket != null) {
			RestoreAction input = new RestoreAction(activity.config);
			if (activity.selectedBucket != null) {
				input.setBucketPath(activity.selectedBucket.getPath());
			}
			input.setBucketFilename(activity.bucket.getDir());
			if (activity.bucket.isEncrypted()) {
				// A wrong password shows a long toast and starts nothing.
				if (!activity.bucket.checkPassword(activity.password)) {
					Toast.makeText(activity.getApplicationContext(), R.string.error_password_bad, Toast.LENGTH_LONG).show();
					return;
				}
				input.setPassword(activity.password);
			}
			// Every entity of the backup is restored, each with its size.
			for (BackupEntity entity : (ArrayList<BackupEntity>) activity.bucket.getEntities()) {
				// One EntityMeta per entity, in list order. For example, entities of length 120
				// and 40 add two entries, (120, type) then (40, type).
				input.addEntityMeta(new EntityMeta(entity.getLength(), entity.getType()));
			}
			Intent intent = new Intent(activity.getApplicationContext(), RestoreActivity.class);
			// The RestoreAction travels under the same ACTION key that the backup list uses for
			// its int.
			intent.putExtra("com.belsanor.backup.ACTION", input);
			activity.startActivity(intent);
		}
	}

	/**
	 * Builds the same RestoreAction as startRestore without the entity sizes, and opens the entity
	 * list instead of the restore screen.
	 */
	final void openBucketEntities() {
		BackupInfo bucket = this.bucket;
		if (bucket != null) {
			RestoreAction input = new RestoreAction(config);
			if (selectedBucket != null) {
				input.setBucketPath(selectedBucket.getPath());
			}
			input.setBucketFilename(bucket.getDir());
			if (bucket.isEncrypted()) {
				// A matching password is passed on; a wrong one shows a toast and nothing opens.
				if (bucket.checkPassword(password)) {
					input.setPassword(password);
				} else {
					Toast.makeText(this, R.string.error_password_bad, Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent(this, BucketEntityListActivity.class);
			intent.putExtra("com.belsanor.backup.ACTION", input);
			startActivity(intent);
		}
	}

	static void deleteBucket(BucketListRestoreActivity activity) {
		// Dropped while a previous deleteTask still runs. The task gets the current folder and the
		// selected backup.
		if (activity.bucket != null
				&& (activity.deleteTask == null || activity.deleteTask.getStatus() != AsyncTask.Status.RUNNING)) {
			if (activity.deleteTask == null || activity.deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.deleteTask = new DeleteBucketTask(activity,
						new DialogConfig(null, activity.getString(R.string.account_connecting)),
						activity.config, activity.selectedBucket);
			}
			activity.deleteTask.execute(new BackupInfo[] {activity.bucket});
		}
	}

	static void renameBucket(BucketListRestoreActivity activity, String name) {
		if (activity.bucket != null
				&& (activity.renameTask == null || activity.renameTask.getStatus() != AsyncTask.Status.RUNNING)) {
			// The password is checked before the name changes, so a wrong password leaves the
			// picked backup untouched.
			if (activity.bucket.isEncrypted()) {
				if (!activity.bucket.checkPassword(activity.password)) {
					Toast.makeText(activity, R.string.error_password_bad, Toast.LENGTH_SHORT).show();
					return;
				}
				activity.bucket.setPassword(activity.password);
			}
			// The new name is set on the picked BackupInfo itself, and the task then receives that
			// object.
			activity.bucket.setName(name);
			// The task is built with the current folder; a pending task from earlier keeps the
			// folder it was built with.
			if (activity.renameTask == null || activity.renameTask.getStatus() == AsyncTask.Status.FINISHED) {
				activity.renameTask = new RenameBucketTask(activity,
						new DialogConfig(null, activity.getString(R.string.account_connecting)),
						activity.config, activity.selectedBucket);
			}
			activity.renameTask.execute(new BackupInfo[] {activity.bucket});
		}
	}

	// Swaps the refresh button for the progress indicator while loading.
	static void setRefreshing(BucketListRestoreActivity activity, boolean refreshing) {
		activity.findViewById(R.id.btn_title_refresh).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.title_refresh_progress).setVisibility(!refreshing ? View.GONE : View.VISIBLE);
	}

	static void showQuickActions(BucketListRestoreActivity activity, View anchor, BackupInfo selected) {
		// Stored before the popup shows, because the item listeners and the later dialogs read
		// bucket.
		activity.bucket = selected;
		QuickActionPopup popup = new QuickActionPopup(anchor);
		popup.prepare();
		// Four items in order: restore, view, rename, delete; each listener is given the popup.
		QuickActionItem restoreItem = new QuickActionItem();
		restoreItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_restore));
		restoreItem.setOnClickListener(new RestoreDialogButtonListener(activity, popup));
		popup.addActionItem(restoreItem);
		QuickActionItem viewItem = new QuickActionItem();
		viewItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_view));
		viewItem.setOnClickListener(new RestoreViewClickListener(activity, popup));
		popup.addActionItem(viewItem);
		QuickActionItem renameItem = new QuickActionItem();
		renameItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_edit));
		renameItem.setOnClickListener(new RestoreRenameClickListener(activity, popup));
		popup.addActionItem(renameItem);
		QuickActionItem deleteItem = new QuickActionItem();
		deleteItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_delete));
		deleteItem.setOnClickListener(new RestoreDeleteClickListener(activity, popup));
		popup.addActionItem(deleteItem);
		popup.show();
	}
}
