/*
 * Lists the backups that a BucketScanTask finds on the storage of one BackupTask, and lets the
 * user restore, inspect, rename or delete each one. Each action first sets selectedBucket from a
 * list tap, the context menu or the quick action popup. It then passes isStorageAvailable and a
 * confirmation, rename or password dialog shown via showDialog. Restore, rename and data selection
 * ask for a password when the backup is encrypted. Restores go to RestoreActivity or
 * BucketEntityListActivity as a RestoreAction. The delete task survives configuration changes
 * through BucketTaskHolder, while the scan and rename tasks are cancelled if still running when
 * the activity is destroyed.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.model.RestoreAction;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.PasswordDialog;
import com.belsanor.backup.widget.RenameBucketDialog;

import java.util.ArrayList;

import lib.quickaction.popup.QuickActionItem;
import lib.quickaction.popup.QuickActionPopup;

/**
 * BucketListActivity lists the existing backups of the selected storage medium.
 * After retrieving the list from the cloud or sdcard, the user can perform some
 * additional operations for every backup:
 * <ul>
 * <li> tap/click on the backup name and restore the selected backup
 * <li> select the data to restore
 * <li> rename the backup
 * <li> delete the backup
 * </ul>
 */
@Deprecated public class BucketListActivity extends ListActivity {
	
	StorageBackend storage;
	/**
	 * The backup the next action applies to. It is reset to null when a rescan starts, and every
	 * action method does nothing while it is null.
	 */
	BackupInfo selectedBucket;
	BucketListAdapter adapter;
	BackupTask task;
	/**
	 * Handed to the next instance on a configuration change; deleteBucket and
	 * onRetainNonConfigurationInstance keep its task field pointing at the current delete task.
	 */
	BucketTaskHolder retainedState;
	/**
	 * Either "backup" or "restore", taken from the intent category; only restore mode shows the
	 * transport header and toggles the refresh controls.
	 */
	String mode;
	private long taskId;
	
	BucketDeleteTask deleteTask;
	/**
	 * Compared against encrypted backups by startRestore, openEntityList and renameBucket.
	 */
	String password;
	BucketRenameTask renameTask;
	private BucketScanTask refreshTask;
	
	@SuppressWarnings("unchecked") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// A missing TASK_ID reads as 0; if no task loads for the id, the activity closes.
		taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0L);
		task = BackupTask.loadById(getContentResolver(), taskId);
		if (task == null) {
			finish();
			return;
		}
		try {
			storage = task.transportInfo.createStorageBackend();
			// A null backend is turned into an exception so that both failures share the
			// log-and-finish path.
			if (storage==null) {
				throw new IllegalArgumentException();
			}
		} catch (Exception e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
			finish();
			return;
		}
		mode = intent.hasCategory(Intent.CATEGORY_TAB) ? "backup" : "restore";
		if ("restore".equals(mode)) {
			setContentView(R.layout.activity_buckets);
			UiUtils.setInfoBar(this,
														R.string.help_bucketlistactivity_title_collapse,
														R.string.help_bucketlistactivity_title_unwrap,
														R.string.help_bucketlistactivity_description);
			
			ImageView taskTransportIcon = (ImageView) findViewById(R.id.backup_task_transport_icon);
			TextView taskTransportTitle = (TextView) findViewById(R.id.backup_task_transport_title);
			TextView taskTransportInfo = (TextView) findViewById(R.id.backup_task_transport_info);
			ImageView taskEncrypted = (ImageView) findViewById(R.id.backup_task_encrypted);
			taskTransportIcon.setImageResource(task.transportInfo.icon);
			taskTransportTitle.setText(task.transportInfo.displayName);
			taskTransportInfo.setText(task.transportInfo.description);
			taskEncrypted.setVisibility(task.hasPassword() ? View.VISIBLE : View.GONE);
			
			((TextView) findViewById(R.id.title_text))
					.setText(task.displayName);
			
		} else {
			setContentView(R.layout.activity_buckets_content);
		}
		// After a configuration change, the previous instance's delete task is reattached to this
		// activity. Otherwise a fresh, unstarted delete task is created and stored in a new
		// holder.
		retainedState = (BucketTaskHolder) getLastNonConfigurationInstance();
		if (retainedState != null) {
			deleteTask = retainedState.task;
			if (deleteTask != null) {
				deleteTask.attach(this);
			}
		} else {
			retainedState = new BucketTaskHolder();
			deleteTask = new BucketDeleteTask(
				this,
				storage,
				this,
				new DialogConfig(
					getString(R.string.backup_tasks_menu_delete),
					getString(R.string.txt_wait)
				)
			);
			retainedState.task = deleteTask;
		}
		adapter = new BucketListAdapter(this, this);
		getListView().setAdapter(adapter);
		getListView().setOnCreateContextMenuListener(this);
		// The scan and rename tasks start out unstarted; refreshBuckets and renameBucket execute
		// them.
		refreshTask = new BucketScanTask(this, storage);
		renameTask = new BucketRenameTask(this, storage); 
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground rescans the storage.
		refreshBuckets();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshTask != null
				&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (deleteTask != null
				&& deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Kept running for the next instance on a configuration change.
			deleteTask.detach();
			// A delete still running is cancelled only when the activity is really finishing, not
			// on a rotation.
			if (isFinishing()) {
				deleteTask.cancel(true);
			}
		}
		if (renameTask != null
				&& renameTask.getStatus() == AsyncTask.Status.RUNNING) {
			renameTask.cancel(true);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (adapter != null) {
			selectedBucket = (BackupInfo) adapter.getItem(position);
		}
		// A tap always leads toward restoring the tapped backup.
		confirmRestore();
	}

	@SuppressWarnings("unchecked") @Override
	public Object onRetainNonConfigurationInstance() {
		// Set again because deleteBucket may have replaced the task since onCreate.
		retainedState.task = deleteTask;
		return retainedState;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateOptionsMenu(menu);

		menu.setHeaderTitle(R.string.dialog_title_operations);
		menu.setHeaderIcon(R.drawable.ic_dialog_operations);
		getMenuInflater().inflate(R.menu.bucket_list_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retValue = true;
		// The long-pressed row becomes the selection before the chosen action runs. An unknown
		// item id returns false, so the selection is not consumed.
		selectedBucket = getSelectedBucket(item.getMenuInfo());
		switch (item.getItemId()) {
		case R.id.menu_bucket_list_rename:
			showRenameDialog();
			break;
		case R.id.menu_bucket_list_delete:
			confirmDelete();
			break;
		case R.id.menu_bucket_list_restore:
			confirmRestore();
			break;
		case R.id.menu_bucket_list_select_data:
			selectData();
			break;
		default:
			retValue = false;
		}
		return retValue;
	}

	@SuppressWarnings("deprecation") protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and then reused, so anything that depends on the
		// bucket must be set in onPrepareDialog.
		Dialog dialog = null;
		switch (id) {
		case 3: // restore confirmation
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.delete_confirmation_message);
			builder.setMessage(R.string.data_will_be_overwritten_with_the_contents_of_your_backup);
			builder.setCancelable(true);
			builder.setNegativeButton(getText(android.R.string.no), null);
			builder.setPositiveButton(android.R.string.yes, new BucketListRestoreConfirmListener(this));
			dialog = builder.create();
			break;
		case 4: // delete confirmation
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.dialog_delete_confirmation);
			builder.setMessage(R.string.bucket_delete_confirmation_message);
			builder.setCancelable(true);
			builder.setNegativeButton(getText(android.R.string.cancel), null);
			builder.setPositiveButton(android.R.string.ok, new BucketListDeleteConfirmListener(this));
			dialog = builder.create();
			break;
		case 5: // rename
			dialog = new RenameBucketDialog(this, new BucketListRenameListener(this));
			break;
		case 6: // password before restore
			dialog = new PasswordDialog(this, new BucketListRestorePasswordListener(this));
			break;
		case 7: // password before rename
			dialog = new PasswordDialog(this, new BucketListRenamePasswordListener(this));
			break;
		case 8: // password before selecting the data
			dialog = new PasswordDialog(this, new BucketListActionListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 5:
			// The reused rename dialog is refilled with the current bucket's name each time it is
			// shown.
			if (selectedBucket != null) {
				((RenameBucketDialog) dialog).setName(selectedBucket
						.getName());
			}
			break;
		}
	}

	public void onHomeClick(View target) {
		UiUtils.startMainActivity(this);
	}

	public void onRefreshClick(View target) {
		if (isStorageAvailable()) {
			refreshBuckets();
		}
	}

	final void confirmRestore() {
		// Encrypted backups go to the password prompt 6 first; plain ones go straight to the
		// overwrite warning 3. Nothing happens when storage is unavailable or nothing is selected.
		if (isStorageAvailable()) {
			if (selectedBucket != null) {
				if (selectedBucket.isEncrypted()) {
					showDialog(6);
				} else {
					showDialog(3);
				}
			}
		}
	}

	final void showRenameDialog() {
		// Same checks as confirmRestore, with dialog 7 for the password and 5 for the rename.
		if (isStorageAvailable()) {
			if (selectedBucket != null) {
				if (selectedBucket.isEncrypted()) {
					showDialog(7);
				} else {
					showDialog(5);
				}
			}
		}
	}

	final void selectData() {
		// Plain backups open the entity list at once; encrypted ones first ask for the password
		// through dialog 8.
		if (isStorageAvailable()) {
			if (selectedBucket != null) {
				if (selectedBucket.isEncrypted()) {
					showDialog(8);
				} else {
					openEntityList();
				}
			}
		}
	}

	final void confirmDelete() {
		// Deleting needs no password, only confirmation dialog 4.
		if (isStorageAvailable()) {
			if (selectedBucket != null) {
				showDialog(4);
			}
		}
	}
	
	private boolean isStorageAvailable() {
		// Returns false when there is no task. SD card backups fail while the card is unmounted or
		// badly removed, and FTP, DROPBOX and SMB need a network connection. Any other transport
		// type counts as available. Each failure also shows a long toast.
		boolean retValue = false;
		if (task != null) {
			retValue = true;
			switch (task.getTransportType()) {
			case SDCARD:
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_UNMOUNTED.equals(state)
						|| Environment.MEDIA_BAD_REMOVAL.equals(state)) {
					Toast.makeText(getApplicationContext(),
											R.string.sdunmountedfailure,
											Toast.LENGTH_LONG).show();
					retValue = false;
				}
				break;
			case FTP:
			case DROPBOX:
			case SMB:
				if (!ConnectivityHelper.isOnline(this)) {
					Toast.makeText(getApplicationContext(),
											R.string.networkfailure,
											Toast.LENGTH_LONG).show();
					retValue = false;
				}
				break;
			}
		}
		return retValue;
	}
	
	private BackupInfo getSelectedBucket(ContextMenu.ContextMenuInfo menuInfo) {
		BackupInfo bucket = null;
		AdapterView.AdapterContextMenuInfo adapterInfo = null;
		try {
			// A menu info of another kind is logged and gives null, which turns the chosen action
			// into a no-op.
			adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("com.belsanor.backup", "bad menuInfo", e);
			return bucket;
		}
		if (adapter != null) {
			bucket = (BackupInfo) adapter
					.getItem(adapterInfo.position);
		}
		return bucket;
	}

	final void refreshBuckets() {
		// A running scan is left alone. A finished task is replaced because an AsyncTask runs only
		// once, and the unstarted task from onCreate is executed directly. Clearing selectedBucket
		// makes later actions wait for a new pick.
		if (refreshTask == null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
				refreshTask = new BucketScanTask(this, storage);
			}
			refreshTask.execute(task);
			selectedBucket = null;
		}
	}

	// Restores all the entities of the selected backup
	@SuppressWarnings("unchecked") final void startRestore() {
		if (selectedBucket != null) {
			AbstractConfig config;
			try {
				config = task.transportInfo.getConfig();
			} catch (Exception e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			RestoreAction action = new RestoreAction(config);
			action.setBucketPath("");
			action.setBucketFilename(selectedBucket.getDir());
			// For encrypted backups, a wrong password stops the restore with a toast, and a
			// matching one is stored in the action that RestoreActivity receives.
			if (selectedBucket.isEncrypted()) {
				if (selectedBucket.checkPassword(password)) {
					action.setPassword(password);
				} else {
					Toast.makeText(getApplicationContext(),
											R.string.error_password_bad,
											Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Every entity of the backup is added, unlike BucketEntityListActivity, which adds
			// only the checked rows.
			for (BackupEntity entity : (ArrayList<BackupEntity>) selectedBucket.getEntities()) {
				action.addEntityMeta(new EntityMeta(entity.getLength(), entity.getType()));
			}
			Intent intent = new Intent(getApplicationContext(), RestoreActivity.class);
			intent.putExtra("com.belsanor.backup.ACTION", action);
			// Unlike the entity list, this activity stays open after starting the restore.
			startActivity(intent);
		}
	}
	
	final void openEntityList() {
		if (selectedBucket != null) {
			AbstractConfig config;
			try {
				config = task.transportInfo.getConfig();
			} catch (Exception e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
				return;
			}
			RestoreAction action = new RestoreAction(config);
			action.setBucketPath("");
			action.setBucketFilename(selectedBucket.getDir());
			if (selectedBucket.isEncrypted()) {
				if (selectedBucket.checkPassword(password)) {
					action.setPassword(password);
				} else {
					Toast.makeText(getApplicationContext(),
											R.string.error_password_bad,
											Toast.LENGTH_LONG).show();
					return;
				}
			}
			// No entity metas are added here; BucketEntityListActivity clears them and fills them
			// from the user's checked rows.
			Intent intent = new Intent(this, BucketEntityListActivity.class);
			intent.putExtra("com.belsanor.backup.ACTION", action);
			startActivity(intent);
		}
	}

	final void deleteBucket() {
		// A delete already running blocks another. A finished task is replaced and the holder
		// updated, so a rotation hands the new task to the next instance.
		if (deleteTask.getStatus() != AsyncTask.Status.RUNNING && selectedBucket != null) {
			if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
				deleteTask = new BucketDeleteTask(
					this,
					storage,
					this,
					new DialogConfig(
						getString(R.string.backup_tasks_menu_delete),
						getString(R.string.txt_wait)
					)
				);
				retainedState.task = deleteTask;
			}
			deleteTask.execute(new BackupInfo[] {selectedBucket});
		}
	}

	final void renameBucket(String name) {
		// As with delete, a rename is ignored while another is running, and a finished task is
		// replaced.
		if (selectedBucket != null && renameTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (renameTask.getStatus() == AsyncTask.Status.FINISHED) {
				renameTask = new BucketRenameTask(this, storage);
			}
			// The verified password and the new name are written onto the selected BackupInfo
			// itself before the task receives it. A wrong password returns before the name is
			// changed.
			if (selectedBucket.isEncrypted()) {
				if (!selectedBucket.checkPassword(password)) {
					Toast.makeText(getBaseContext(),
											R.string.toast_location_password_incorrect,
											Toast.LENGTH_SHORT).show();
					return;
				}
				selectedBucket.setPassword(password);
			}
			selectedBucket.setName(name);
			renameTask.execute(new BackupInfo[] {selectedBucket});
		}
	}

	// Swaps the refresh button and the progress indicator in the title bar
	final void setRefreshing(boolean refreshing) {
		// In backup mode this call has no effect.
		if ("restore".equals(mode)) {
			findViewById(R.id.btn_title_refresh).setVisibility(refreshing ? View.GONE : View.VISIBLE);
			findViewById(R.id.title_refresh_progress).setVisibility(!refreshing ? View.GONE : View.VISIBLE);
		}
	}

	final void showQuickActions(View anchor, BackupInfo bucket) {
		// The tapped row becomes the selection so the popup's listeners act on it. The popup
		// offers restore, select data, rename and delete in that order, and each listener also
		// receives the popup.
		selectedBucket = bucket;
		QuickActionPopup quickAction = new QuickActionPopup(anchor);
		quickAction.prepare();
		QuickActionItem restoreItem = new QuickActionItem();
		restoreItem.setIcon(getResources().getDrawable(R.drawable.ic_quick_action_restore));
		restoreItem.setOnClickListener(new BucketListRestoreClickListener(this, quickAction));
		quickAction.addActionItem(restoreItem);
		QuickActionItem viewItem = new QuickActionItem();
		viewItem.setIcon(getResources().getDrawable(R.drawable.ic_quick_action_view));
		viewItem.setOnClickListener(new BucketListSelectDataClickListener(this, quickAction));
		quickAction.addActionItem(viewItem);
		QuickActionItem editItem = new QuickActionItem();
		editItem.setIcon(getResources().getDrawable(R.drawable.ic_quick_action_edit));
		editItem.setOnClickListener(new BucketListRenameClickListener(this, quickAction));
		quickAction.addActionItem(editItem);
		QuickActionItem deleteItem = new QuickActionItem();
		deleteItem.setIcon(getResources().getDrawable(R.drawable.ic_quick_action_delete));
		deleteItem.setOnClickListener(new BucketListDeleteClickListener(this, quickAction));
		quickAction.addActionItem(deleteItem);
		quickAction.show();
	}
}
