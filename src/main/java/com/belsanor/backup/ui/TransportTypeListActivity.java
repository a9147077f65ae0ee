/*
 * Lets the user pick a storage type before a backup or restore; backupIntent or restoreIntent
 * fixes the operation. The list is queried again on every onResume, so the enabled flags and
 * counts refresh whenever the screen returns. A tap on an enabled type asks the BackupEngine
 * whether this operation is allowed for it. If not, the premium dialog is shown; otherwise the
 * type's own backup or restore screen opens.
 */
package com.belsanor.backup.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.TransportInfo2;
import com.belsanor.backup.provider.TransportTypesTable;
import com.belsanor.backup.util.ContentQueryHandler;
import com.belsanor.backup.util.CursorListener;
import com.belsanor.backup.util.UiUtils;

public class TransportTypeListActivity extends ListActivity implements
		CursorListener {
	private TransportTypeCursorAdapter adapter;
	private ContentQueryHandler cursorLoader;
	/**
	 * Meant to be "backup" or "restore"; the title and the click handler treat any value other
	 * than "backup" as restore.
	 */
	private String operation;

	public static Intent backupIntent(Context context) {
		return createIntent(context, "backup");
	}

	public static Intent restoreIntent(Context context) {
		return createIntent(context, "restore");
	}

	/**
	 * Both public factories go through here, so the extra is always one of the two operation
	 * strings.
	 */
	private static Intent createIntent(Context context, String operation) {
		Intent actionIntent = new Intent(context,
				TransportTypeListActivity.class);
		actionIntent.putExtra("com.belsanor.backup.Operation", operation);
		return actionIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null)
			finish();
		else {
			operation = intent.getStringExtra("com.belsanor.backup.Operation");
			if (operation == null) {
				finish();
			} else {
				String actionName;

				setContentView(R.layout.activity_choise_location);
				adapter = new TransportTypeCursorAdapter(this, this);
				setListAdapter(adapter);
				getListView().setOnCreateContextMenuListener(this);
				cursorLoader = new ContentQueryHandler(getContentResolver(),
						this);
				if ("backup".equals(operation))
					actionName = getString(R.string.btn_backup);
				else
					actionName = getString(R.string.btn_restore);

				((TextView) findViewById(R.id.sub_bar_title))
						.setText(getString(R.string.location_entity_title,
								actionName));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a type's screen reloads the list. The first
		// query also happens here rather than in onCreate.
		cursorLoader.queryFiltered(TransportTypesTable.CONTENT_URI,
				TransportTypesTable.COLUMNS, null, null, null);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public final void onCursorLoaded(Cursor cursor) {
		// changeCursor closes the adapter's old cursor, so the activity stops managing it first
		// and does not requery it on the next restart.
		stopManagingCursor(adapter.getCursor());
		startManagingCursor(cursor);
		adapter.changeCursor(cursor);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TransportInfo2 transportType = adapter.getType(position);
		// Taps on disabled types are ignored without feedback.
		if (transportType.enabled) {
			BackupApplication application = (BackupApplication) getApplicationContext();
			if (application.getBackupEngine().isAllowed(operation, transportType) == false) {
				application.getBackupEngine().showPremiumDialog(this);
			} else {
				TransportType kind = transportType.getKind();
				// Backup passes countBackupTasks and restore passes countConfigs, so each target
				// screen gets the count of its own entries.
				if ("backup".equals(operation))
					startActivity(kind.backupIntent(this,
							transportType.countBackupTasks));
				else
					startActivity(kind.restoreIntent(this,
							transportType.countConfigs));
			}
		}
	}

	public void onHomeClick(View v) {
		UiUtils.startMainActivity(this);
	}
}
