/*
 * Shows the saved locations of one transport type so the user can open one for restore, edit it or
 * delete it. onCreate starts an asynchronous query through ContentQueryHandler sorted by
 * display_name, and onCursorLoaded swaps the returned cursor into the adapter. A tap opens
 * BucketListRestoreActivity with the parsed config. The quick-action popup offers view, edit and
 * delete; delete confirms through dialog 1 and then removes selectedProfile through the same
 * handler. Adding and editing launch the TransportType's own config screens.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.util.ContentQueryHandler;
import com.belsanor.backup.util.CursorListener;
import com.belsanor.backup.util.UiUtils;

import lib.quickaction.popup.QuickActionPopup;
import lib.quickaction.popup.QuickActionItem;

import java.io.IOException;

public class TransportConfigListActivity extends ListActivity implements
		CursorListener {
	private TransportConfigCursorAdapter adapter;
	ContentQueryHandler cursorLoader;
	/**
	 * Must be the exact name of a TransportType constant, because onAddClick and editProfile pass
	 * it to TransportType.valueOf, which throws IllegalArgumentException for any other string.
	 */
	private String transportType;
	/**
	 * The row that deleteSelectedProfile removes; while it is null, confirming the delete does
	 * nothing.
	 */
	TransportConfig selectedProfile;

	public static Intent createIntent(Context context, String transportType) {
		Intent actionIntent = new Intent(context, TransportConfigListActivity.class);
		actionIntent.putExtra("TRANSPORT_TYPE", transportType);
		return actionIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null)
			finish();
		else {
			transportType = intent.getStringExtra("TRANSPORT_TYPE");
			if (transportType == null){
				finish();
			}
			else {
				setContentView(R.layout.activity_backup_tasks);
				adapter = new TransportConfigCursorAdapter(this, this);
				setListAdapter(adapter);
				getListView().setOnCreateContextMenuListener(this);
				cursorLoader = new ContentQueryHandler(getContentResolver(),
						this);
				// The query is issued only here, not on each resume.
				cursorLoader.queryFiltered(TransportConfigTable
						.getTransportTypeUri(transportType),
						TransportConfigTable.COLUMNS, null, null,
						"display_name");
				((TextView) findViewById(R.id.title_profiles)).setText(
						getString(R.string.profile_list,
								getString(R.string.btn_restore)));
				// The title always names the restore action, whatever transport type is listed.
				UiUtils.showHelpTitle(this,
						R.string.help_restore_profiles_description);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public final void onCursorLoaded(Cursor cursor) {
		// The activity takes over the cursor's lifecycle, and changeCursor closes any cursor the
		// adapter held before.
		// changeCursor closes the old cursor, so it is no longer managed (nor requeried)
		stopManagingCursor(adapter.getCursor());
		startManagingCursor(cursor);
		adapter.changeCursor(cursor);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		openBucketList(adapter.getConfig(position));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.backup_tasks_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the add item is handled, and every selection still falls through to the superclass,
		// whose result is returned.
		switch (item.getItemId()) {
		case R.id.backup_tasks_menu_add:
			onAddClick(null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 1 confirms deleting a location. OK hands off to TransportConfigDeleteConfirmListener,
		// and cancel only dismisses.
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.location_delete_confirmation_title);
			builder.setMessage(R.string.location_delete_confirmation_message);
			builder.setCancelable(true);
			builder.setNegativeButton(getText(android.R.string.cancel), null);
			builder.setPositiveButton(android.R.string.ok,
					new TransportConfigDeleteConfirmListener(this));
			dialog = builder.create();
			break;
		// Any other id gets the superclass's default dialog handling.
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds a fresh popup on each call and adds view, edit and delete in that order. Each
	 * listener receives this activity, the row's config and the popup. prepare runs before any
	 * item is added.
	 */
	void showQuickActions(View anchor, TransportConfig config) {
		QuickActionPopup popup = new QuickActionPopup(anchor);
		popup.prepare();
		QuickActionItem viewAction = new QuickActionItem();
		viewAction.setIcon(getResources().getDrawable(
				R.drawable.ic_quick_action_view));
		viewAction.setOnClickListener(new TransportConfigSelectListener(this,
				config, popup));
		popup.addActionItem(viewAction);
		QuickActionItem editAction = new QuickActionItem();
		editAction.setIcon(getResources().getDrawable(
				R.drawable.ic_quick_action_edit));
		editAction.setOnClickListener(new TransportSelectListener(this,
				config, popup));
		popup.addActionItem(editAction);
		QuickActionItem deleteAction = new QuickActionItem();
		deleteAction.setIcon(getResources().getDrawable(
				R.drawable.ic_quick_action_delete));
		deleteAction.setOnClickListener(new TransportConfigDeleteListener(this,
				config, popup));
		popup.addActionItem(deleteAction);
		popup.show();
	}

	public void onHomeClick(View v) {
		UiUtils.startMainActivity(this);
	}

	public void onAddClick(View v) {
		// Request code 0 is shared with editProfile. This activity does not override
		// onActivityResult, so the result is not read here.
		startActivityForResult(TransportType.valueOf(
				transportType).newConfigIntent(this), 0);
	}

	public final void openBucketList(TransportConfig config) {
		startActivity(BucketListRestoreActivity.createRestoreIntent(this,
				toBackupConfig(config)));
	}

	/**
	 * Any failure to read the stored config, whether a bad argument, an I/O error or a missing
	 * class, becomes null. The restore screen can therefore receive a null config, and the
	 * exception never reaches the click handler.
	 */
	private static AbstractConfig toBackupConfig(TransportConfig config) {
		AbstractConfig result;
		try {
			result = config.getConfig();
		} catch (IllegalArgumentException e) {
			result = null;
		} catch (IOException e) {
			result = null;
		} catch (ClassNotFoundException e) {
			result = null;
		}
		return result;
	}

	public final void editProfile(TransportConfig config) {
		// The edit screen receives only the row id, not the config object.
		startActivityForResult(TransportType.valueOf(
				transportType).editConfigIntent(this, config.id), 0);
	}

	void deleteSelectedProfile() {
		if (selectedProfile != null) {
			// Deletion goes through the asynchronous handler, using the row's own URI.
			cursorLoader.delete(selectedProfile.getUri());
		}
	}
}
