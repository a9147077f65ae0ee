/*
 * Models one entity-type entry of a backup task as a provider row. It can be loaded from a cursor
 * or from JSON, and written back as ContentValues or JSON under the same column keys. createEntity
 * turns the entry into a configured BaseEntity, and refreshCount and refreshLength use it to
 * recompute totals. Status and progress are changed through small single-column updates sent to
 * the row at getUri, while the fields in memory stay the source of the values written.
 */
package com.belsanor.backup.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.contacts.ApplicationEntity;
import com.belsanor.backup.contacts.BaseEntity;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.contacts.SdcardEntity;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.provider.ApplicationPackages;
import com.belsanor.backup.provider.EntityTypeTable;
import com.belsanor.backup.provider.SdcardDirectoryTable;
import com.belsanor.backup.util.FileUtils;
import com.belsanor.backup.util.PackageInfoUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domain presentation of an entity type entry of a {@link com.belsanor.backup.data.BackupTask}.
 */
public class BackupItem {
	
	/**
	 * Row id, where zero means not yet stored: toContentValues and toJson then put null for the
	 * id.
	 */
	public long		id;
	public long		taskId;
	/**
	 * Entity type name, resolved through BaseEntity.fromName by getEntityType and createEntity.
	 */
	public String	type;
	public int		count;
	/**
	 * Total size of the entry; markFinished copies it into progress.
	 */
	public long		length;
	/**
	 * Stored as 1 or 0 in the is_enabled column.
	 */
	public boolean	enabled;
	
	// Runtime properties
	public int 		status;
	/**
	 * Running total increased by addProgress and written as an absolute value, not as a delta.
	 */
	public long 	progress;
	
	/**
	 * A new entry starts enabled, pending and with zero progress; id, taskId and type keep their
	 * defaults until the caller sets them.
	 */
	public BackupItem() {
		this.enabled = true;
		this.status = 1; // Pending.
		this.progress = 0;
	}
	
	/**
	 * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException if a
	 * column is absent. Only the value 1 in is_enabled counts as enabled.
	 */
	public BackupItem(Cursor cursor) {
		this.id 		= cursor.getLong(cursor.getColumnIndexOrThrow("_id")); 
		this.taskId 	= cursor.getLong(cursor.getColumnIndexOrThrow("task_id"));
		this.type 		= cursor.getString(cursor.getColumnIndexOrThrow("type"));
		this.count 		= cursor.getInt(cursor.getColumnIndexOrThrow("count"));
		this.length 	= cursor.getLong(cursor.getColumnIndexOrThrow("length")); 
		this.enabled 	= cursor.getInt(cursor.getColumnIndexOrThrow("is_enabled")) == 1;
		this.status 	= cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		this.progress 	= cursor.getLong(cursor.getColumnIndexOrThrow("progress"));
	}
	
	/**
	 * Expects the same keys that toJson writes, and any missing key throws JSONException.
	 */
	public BackupItem(JSONObject json) throws JSONException {
		this.id 		= json.getLong("_id");
		this.taskId 	= json.getLong("task_id"); 
		this.type 		= json.getString("type"); 
		this.count 		= json.getInt("count"); 
		this.length 	= json.getLong("length");
		this.enabled 	= json.getInt("is_enabled") == 1;
		this.status 	= json.getInt("status");
		this.progress 	= json.getLong("progress");
	}
	
	/**
	 * May return null for an unknown name, which createEntity checks before using it.
	 */
	public final EntityType getEntityType() {
		 return BaseEntity.fromName(type);
	}
	
	/**
	 * Builds the entity for this entry and configures it from per-task tables. For applications
	 * that is the package selection; for sdcard it is the root directories and the size filter.
	 * Returns null when the type name maps to no EntityType.
	 */
	public final BaseEntity createEntity(Context context) {
		EntityType entityType = BaseEntity.fromName(type);
		if (entityType == null) {
			return null;
		}
		
		// The casts below depend on create returning ApplicationEntity for APPLICATIONS and
		// SdcardEntity for SDCARD.
		BaseEntity entity = BaseEntity.create(context, entityType);
		
		if (entityType == EntityType.APPLICATIONS) {
			ApplicationEntity appsEntity = (ApplicationEntity)entity;
			ContentResolver contentResolver = context.getContentResolver();
			ArrayList<String> packageNames = ApplicationPackages.loadPackages(contentResolver, taskId);
			// An empty selection means every user-installed package. The loaded list is filled in
			// place before it is handed to the entity.
			if (packageNames.isEmpty()) {
				// Backup all apps if nothing selected.
				for (PackageInfo packageInfo : PackageInfoUtils.getUserInstalledPackages(context)) {
					packageNames.add(packageInfo.packageName);
				}
			}
			appsEntity.selectPackages(packageNames);
		}
		
		if (entityType == EntityType.SDCARD) {
			SdcardEntity sdcardEntity = (SdcardEntity)entity;
			// Each stored directory path is relative and is resolved against external storage
			// before it becomes a root.
			FileEntry[] fileEntries = SdcardDirectoryTable.getDirectoriesForTask(context.getContentResolver(), taskId);
			ArrayList<String> roots = new ArrayList<String>();
			for (FileEntry fileEntry : fileEntries) {
				String directory = FileUtils.resolveStoragePath("external", fileEntry.relativePath);
				roots.add(directory);
			}
			// The size limit lives on the task row, so the task is loaded separately here.
			BackupTask backupTask = BackupTask.loadById(context.getContentResolver(), taskId);
			// Without a task row no size filter is set. It is set before the roots, whose nodes keep it.
			if (backupTask != null) {
				sdcardEntity.setFilter(backupTask.maxFileSize);
			}
			sdcardEntity.setRoots(roots);
		}
		
		return entity;
	}
	

	/**
	 * Writes to the row twice: first status pending, then the new count together with status 2, so
	 * the row reads as pending while countItems runs. Progress is not touched here.
	 */
	public final void refreshCount(Context context) {
		// Recalculate and update entity count.
		this.markPending(context.getContentResolver());
		BaseEntity entity = this.createEntity(context);
		int count = entity.countItems();
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(this.getUri(), this.updateCount(count), null, null);	
	}
	
	/**
	 * Like refreshCount, but the TaskProgress is passed to calculateSize and progress is reset to
	 * zero in the final update. For example, a computed length of 4096 is written with status 2
	 * and progress 0, and 4096 is returned.
	 */
	public final long refreshLength(Context context, TaskProgress progress) {
		// Recalculate and update entity length.
		this.markPending(context.getContentResolver());
		BaseEntity entity = this.createEntity(context);
		long length = entity.calculateSize(progress);
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(this.getUri(), this.updateLength(length), null, null);
		return length;
	}
	
	/**
	 * Mutates the in-memory fields first, so the object matches what the caller then writes in one
	 * update.
	 */
	private ContentValues updateLength(long length) {
		this.length = length;
		this.status = 2; // Active right now.
		this.progress = 0;
		ContentValues values = new ContentValues();
		values.put("length", this.length);
		values.put("status", this.status);
		values.put("progress", this.progress);
		return values;
	}
	
	/**
	 * Unlike updateLength, leaves progress as it is.
	 */
	private ContentValues updateCount(int count) {
		this.count = count;
		this.status = 2; // Active right now.
		ContentValues values = new ContentValues();
		values.put("count", this.count);
		values.put("status", this.status);
		return values;
	}
	
	private void markPending(ContentResolver contentResolver) {
		this.status = 1; // Pending.
		ContentValues values = new ContentValues();
		values.put("status", this.status);
		contentResolver.update(this.getUri(), values, null, null);			
	}
	
	public final void markInProgress(ContentResolver contentResolver) {
		this.status = 3; // In progress.
		ContentValues values = new ContentValues();
		values.put("status", this.status);
		contentResolver.update(this.getUri(), values, null, null);			
	}
	
	/**
	 * For example, progress 100 and delta 50 gives 150, which is the value sent to the provider.
	 */
	public final void addProgress(ContentResolver contentResolver, long delta) {
		this.progress += delta;
		ContentValues values = new ContentValues();
		values.put("progress", this.progress);
		contentResolver.update(this.getUri(), values, null, null);
	}
	
	public final void markFinished(ContentResolver contentResolver, boolean completed) {
		// Progress is set to the full length on failure as well as on success.
		this.progress = this.length;
		// 5 - success, 4 - failure.
		this.status = completed ? 
				5 : 
				4;
		ContentValues values = new ContentValues();
		values.put("progress", this.progress);
		values.put("status", this.status);				
		contentResolver.update(this.getUri(), values, null, null);			
	}
	
    /**
     * Includes every column. A null _id for an unsaved entry leaves the id for the provider to
     * choose on insert.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id == 0 ? null : id);
        values.put("task_id", taskId);
        values.put("type", type);
        values.put("count", count);
        values.put("length", length);
        values.put("is_enabled", enabled ? 1 : 0);
        values.put("status", status);
        values.put("progress", progress);
        return values;
    }
    
	/**
	 * An unsaved entry with id 0 yields a URI ending in /0.
	 */
	public final Uri getUri() {
		return ContentUris.withAppendedId(EntityTypeTable.CONTENT_URI, id);
	}
	
    /**
     * JSONObject.put with a null value removes the key, so an entry with id 0 is written without
     * "_id".
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_id", id == 0 ? null : id);
        json.put("task_id", taskId);
        json.put("type", type);
        json.put("count", count);
        json.put("length", length);
        json.put("is_enabled", enabled ? 1 : 0);
        json.put("status", status);
        json.put("progress", progress);
        return json;
    }
	
	@Override
	public String toString() {
		return "EntityType [id=" + id + ", taskId=" + taskId + ", type=" + type + ", count=" + count + ", length=" + length + ", enabled=" + enabled + ", status=" + status + ", progress=" +progress + "]";   
	}	
	
}
