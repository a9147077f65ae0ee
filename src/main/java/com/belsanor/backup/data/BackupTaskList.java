package com.belsanor.backup.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belsanor.backup.provider.BackupTasks;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List implementation for backup tasks, the twin of TransportConfigList.
 */
final class BackupTaskList {

	final BackupSnapshot		snapshot;
	final BackupTask[]		items;
	/** Reads each task's entities when exporting; null for a list read from JSON. */
	private final ContentResolver	contentResolver;

	/**
	 * Copies every backup task row into an array sized by the cursor count, in the provider's
	 * default order.
	 */
	BackupTaskList(BackupSnapshot snapshot, ContentResolver contentResolver) {
		this.snapshot = snapshot;
		this.contentResolver = contentResolver;
		Cursor cursor = contentResolver.query(
				BackupTasks.contentUri,
				BackupTasks.columns,
				null, null, null);

		this.items = new BackupTask[cursor.getCount()];

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			items[i] = new BackupTask(cursor);
		}

		cursor.close();
	}

	BackupTaskList(BackupSnapshot snapshot, JSONArray json) throws IOException, JSONException {
		this.snapshot = snapshot;
		this.contentResolver = null;
		this.items = new BackupTask[json.length()];
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonBackupTask = json.getJSONObject(i);
			items[i] = new BackupTask(jsonBackupTask);
		}
	}

	final JSONArray toJson() throws IOException, ClassNotFoundException, JSONException {
		JSONArray json = new JSONArray();
		for (int i = 0; i < items.length; i++) {
			json.put(items[i].toJson(contentResolver));
		}
		return json;
	}

}
