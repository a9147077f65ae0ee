/*
 * Shows the entities of one backup as a multi-choice list and turns the checked rows into a
 * restore request. The RestoreAction read from the intent serves two roles: loadEntities passes it
 * to a BucketEntityLoader, and startRestore fills it and forwards it to RestoreActivity. The
 * applications row works differently from the others. Checking it hands the action and
 * applicationInfos to ApkListActivity, and onActivityResult replaces backupAction with the action
 * that comes back. After every change, updateControls recomputes allChecked and the restore button
 * from the list's check states.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.boxnet.StorageType;
import com.belsanor.backup.contacts.AppInfo;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.model.RestoreAction;
import com.belsanor.backup.util.UiUtils;

import java.util.ArrayList;

/**
 * The BucketEntityListActivity is called from the BucketListActivity. It loads
 * the entities of the backup which was selected in the BucketListActivity.
 * 
 * The user can either check all the entities or a part of them or uncheck them
 * in order to exclude certain entities from the restore operation. Tapping the
 * applications entry opens another activity (ApkListActivity) to pick single
 * applications.
 */
public class BucketEntityListActivity extends ListActivity {

	StorageBackend storage;
	BucketEntityAdapter adapter;
	// This is set when a restore operation is initiated
	// It contains all the user's selection
	RestoreAction backupAction;
	
	// restored together with the alarms when set
	BackupEntity alarmEntity;
	
	// stores all the application info
	ArrayList applicationInfos = new ArrayList();
	
	private BucketEntityLoader loadTask;
	private Button restoreButton;
	/**
	 * Holds whether every row was checked at the last updateControls; onCheckAllClick flips it to
	 * decide between checking and unchecking all rows.
	 */
	private boolean allChecked = false;
	
	/**
	 * Chooses which warning text the confirmation dialog in onOkClick shows.
	 */
	boolean createdOnOtherDevice = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@SuppressWarnings("unchecked") public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_restore_entity);
		Intent data = getIntent();
		if (data != null) {
			backupAction = data.getParcelableExtra("com.belsanor.backup.ACTION");
		}

		// Without an action there is nothing to load or restore, so the activity closes before any
		// view is set up.
		if (backupAction == null) {
			finish();
			return;
		}
		storage = StorageFactory.create(backupAction.getSettings());
		// Keeps the application list gathered before a recreation; onSaveInstanceState stores it
		// again.
		if (savedInstanceState != null) {
			applicationInfos = savedInstanceState
					.getParcelableArrayList("com.belsanor.backup.APPLICATION_INFOS");
		}
		adapter = new BucketEntityAdapter(this, this);
		setListAdapter(adapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		((TextView) findViewById(R.id.title_text))
				.setText(R.string.backup_text_entities);

		restoreButton = (Button) findViewById(R.id.btn_restore);
		restoreButton.setOnClickListener(new BucketEntityOkClickListener(this));
		UiUtils.setInfoBar(this,
													R.string.help_entity_list_title_collapse,
													R.string.help_entity_list_title_unwrap,
													R.string.help_entity_list_description);
		loadEntities();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("com.belsanor.backup.APPLICATION_INFOS",
				applicationInfos);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateControls();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// In multiple-choice mode the row's check state is already toggled when this runs, so a
		// checked applications row means it was just checked. Opening ApkListActivity returns
		// early, and updateControls then runs from onResume when the user comes back.
		BackupEntity entity = (BackupEntity) adapter.getItem(position);
		if (entity.getType() == EntityType.APPLICATIONS) {
			if (l.isItemChecked(position)) {
				Intent data = new Intent(this, ApkListActivity.class);
				data.putExtra("com.belsanor.backup.ACTION", backupAction);
				data.putExtra("com.belsanor.backup.APPLICATION_INFOS", applicationInfos);
				startActivityForResult(data, 0);
				return;
			}
			// A null package list stands for all applications: startRestore later fills it with
			// every entry of applicationInfos.
			backupAction.setPackageNames((ArrayList) null);
			adapter.notifyDataSetChanged();
		}
		updateControls();
	}

	@SuppressWarnings("unchecked") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The returned action carries the chosen package names. The applications row stays
			// checked only if at least one package was picked; an empty or null list unchecks it.
			backupAction = data.getParcelableExtra("com.belsanor.backup.ACTION");
			boolean hasAppsToInstall = backupAction.getPackageNames() != null
					&& backupAction.getPackageNames().size() > 0;
			ListView listView = getListView();
			for (int i = listView.getCount() - 1; i >= 0; i--) {
				BackupEntity entity = (BackupEntity) adapter
				.getItem(i);
				if (entity.getType() == EntityType.APPLICATIONS) {
					listView.setItemChecked(i, hasAppsToInstall);
					// Only the first applications row found, scanning from the end, is updated.
					break;
				}
			}
			updateControls();
		}
	}

	public void onHomeClick(View target) {
		UiUtils.startMainActivity(this);
	}

	public void onRefreshClick(View target) {
		loadEntities();
	}

	@SuppressWarnings("unchecked") public void onCheckAllClick(View target) {
		// allChecked still holds the result of the last updateControls. If every row was checked,
		// this unchecks all rows; otherwise it checks all of them.
		allChecked = !allChecked;
		ListView listView = getListView();
		for (int i = listView.getCount() - 1; i >= 0; i--) {
			listView.setItemChecked(i, allChecked);
			BackupEntity entity = (BackupEntity) adapter
					.getItem(i);
			if (entity.getType() == EntityType.APPLICATIONS) {
				if (allChecked) {
					// Checking all selects every known application by its source dir. The reverse
					// loop stores them in the opposite order of applicationInfos.
					ArrayList packages = new ArrayList();
					for (int j = applicationInfos.size() - 1; j >= 0; j--) {
						AppInfo info = (AppInfo) applicationInfos.get(j);
						packages.add(info.getSourceDir());
					}
					backupAction.setPackageNames(packages);
				} else {
					backupAction.setPackageNames((ArrayList) null);
				}
			}
		}
		updateControls();
	}

	public void onOkClick(View target) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_confirmation_message);
		if(createdOnOtherDevice) {
			builder.setMessage(R.string.bucketentitylistactivity_backup_was_created_on_another_device);
		} else {
			builder.setMessage(R.string.data_will_be_overwritten_with_the_contents_of_your_backup);
		}
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.no, null);
		builder.setPositiveButton(android.R.string.yes, new BucketEntityRestoreConfirmListener(this));
		builder.show();
	}

	private void loadEntities() {
		// An AsyncTask can run only once, so a new loader is made after the last one finished. A
		// refresh while one is pending or running is ignored.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new BucketEntityLoader(this);
			loadTask.execute(new RestoreAction[] {backupAction});
		}
	}

	@SuppressWarnings("unchecked") final void updateControls() {
		ListView listView = getListView();
		// Example: three rows with two checked give allChecked false and anyChecked true, so
		// restore is enabled and btn_title_check_all_off is shown. An empty list leaves allChecked
		// true and anyChecked false, which disables restore.
		allChecked = true;
		boolean anyChecked = false;
		for (int i = listView.getCount() - 1; i >= 0; i--) {
			if (!listView.isItemChecked(i)) {
				allChecked = false;
			} else {
				anyChecked = true;
			}
		}
		restoreButton.setEnabled(anyChecked);
		findViewById(R.id.btn_title_check_all_on).setVisibility(allChecked ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_title_check_all_off).setVisibility(!allChecked ? View.VISIBLE : View.GONE);
	}

	// Puts the checked entities into the action and starts the restore
	@SuppressWarnings("unchecked") final void startRestore() {
		// SD card backups can't be read while the card is unmounted or was removed badly, so the
		// restore stops with a toast and the action is left as it was.
		if (storage.getType() == StorageType.SDCARD) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_UNMOUNTED.equals(state)
					|| Environment.MEDIA_BAD_REMOVAL.equals(state)) {
				Toast.makeText(getApplicationContext(),
										R.string.sdunmountedfailure,
										Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Cleared first so that entity metas from an earlier call are not added twice.
		backupAction.clearEntityMetas();
		ListView listView = getListView();
		for (int i = listView.getCount() - 1; i >= 0; i--) {
			BackupEntity entity = (BackupEntity) adapter
					.getItem(i);
			if (listView.isItemChecked(i)) {
				// No package selection at this point means every application is restored.
				if (entity.getType() == EntityType.APPLICATIONS
						&& backupAction.getPackageNames() == null) {
					ArrayList packages = new ArrayList();
					for (int j = applicationInfos.size() - 1; j >= 0; j--) {
						AppInfo info = (AppInfo) applicationInfos.get(j);
						packages.add(info.getSourceDir());
					}
					backupAction.setPackageNames(packages);
				}
				// The extra alarm meta goes in just before the alarms entity's own meta.
				if (entity.getType() == EntityType.ALARMS && alarmEntity != null) {
					backupAction.addEntityMeta(new EntityMeta(alarmEntity.getLength(), alarmEntity.getType()));
				}
				backupAction.addEntityMeta(new EntityMeta(entity.getLength(), entity.getType()));
			}
		}
		Intent intent = new Intent(getApplicationContext(), RestoreActivity.class);
		intent.putExtra("com.belsanor.backup.ACTION", backupAction);
		startActivity(intent);
		// This screen closes once the restore has been handed to RestoreActivity.
		finish();
	}
}
