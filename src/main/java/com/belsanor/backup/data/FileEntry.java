package com.belsanor.backup.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.provider.SdcardDirectoryTable;

/**
 * Domain presentation for {@link com.belsanor.backup.provider.SdcardDirectoryTable}
 */
public final class FileEntry {
	
	/**
	 * Backup task id.
	 */
	public long taskId;
	
	/**
	 * Relative path to directory beginning from appropriate mounted storage point. 
	 */
	public String relativePath;
	
	/**
	 * Record id.
	 */
	public long id;
	
	/**
	 * Leaves id and taskId at 0 and relativePath null.
	 */
	public FileEntry() {
		
	}
	
	/**
	 * The id stays 0 until the entry is stored.
	 */
	public FileEntry(long taskId, String relativePath) {
		this.taskId = taskId;
		this.relativePath = relativePath;
	}
	
	public FileEntry(Cursor cursor) {
		
		this.id 			= cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		this.taskId			= cursor.getLong(cursor.getColumnIndexOrThrow("task_id"));
		this.relativePath 	= cursor.getString(cursor.getColumnIndexOrThrow("relative_path"));
	}
	
	/**
	 * The URI is nested under the task's directory URI, so both taskId and id must be set.
	 */
	public final Uri getUri() {
		return ContentUris.withAppendedId(SdcardDirectoryTable.getDirectoryUri(taskId), id);
	}

}
