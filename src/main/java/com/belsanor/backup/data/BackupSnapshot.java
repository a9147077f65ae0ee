/*
 * Captures the backup tasks and transport configurations together with version metadata, either
 * from the content provider or from a JSON file. save writes the whole snapshot as one JSON object
 * to SafeBackup.txt in the external storage root, and load parses it back. restore then replaces
 * the provider's tasks and transport configs with the snapshot's. Both lists receive the snapshot
 * as a back-reference when they are built.
 */
package com.belsanor.backup.data;

import android.content.ContentResolver;
import android.os.Environment;

import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.TransportConfigTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup configuration snapshot.
 */
public final class BackupSnapshot {
	
	private final int				version;
	private final int				sdkVersion;
	private final String 			incrementalVersion;
	private final long 				dateCreated;
	private final BackupTaskList	backupTasks;
	private final TransportConfigList	transportConfigs;
	
	/**
	 * Used only by load. Every key must be present or JSONException is thrown.
	 */
	private BackupSnapshot(JSONObject json) throws IOException, JSONException  {
		this.version 			= json.getInt("version");
		this.sdkVersion			= json.getInt("sdk_version");
		this.incrementalVersion = json.getString("incremental_version");
		this.dateCreated		= json.getLong("date_created");
		
		JSONArray jsonBackupTasks = json.getJSONArray("backup_tasks");
		this.backupTasks = new BackupTaskList(this, jsonBackupTasks);

		JSONArray jsonTransportConfigs = json.getJSONArray("transport_configs");
		this.transportConfigs = new TransportConfigList(this, jsonTransportConfigs);
	}
	
	/**
	 * Reads the current provider contents through the two list constructors.
	 */
	public BackupSnapshot(int version, int sdkVersion, String incrementalVersion, long dateCreated, ContentResolver contentResolver) {
		this.version 			= version;
		this.sdkVersion			= sdkVersion;
		this.incrementalVersion = incrementalVersion;
		this.dateCreated		= dateCreated;
		this.backupTasks = new BackupTaskList(this, contentResolver);
		this.transportConfigs = new TransportConfigList(this, contentResolver);		
	}

	public final int getBackupTaskCount() {
		return backupTasks.items.length;
    }

    public final int getTransportConfigCount() {
		return transportConfigs.items.length;
	}
    
    /**
     * Each table is emptied before its rows are inserted, tasks first and then transport configs.
     * For each task inserted, every entry's entity type is selected again through
     * setEntitySelected.
     */
    public final void restore(ContentResolver contentResolver) {
    	// Destroy existing configuration.
    	contentResolver.delete(BackupTasks.contentUri,  null, null);
		
		for (int i = 0; i < backupTasks.items.length; i++) {
			BackupTask backupTask = backupTasks.items[i];
			
			// Restore backup task.
			contentResolver.insert(backupTask.getUri(), backupTask.toContentValues());
			
			for (BackupItem backupItem : backupTask.entries) {
				backupTask.setEntitySelected(contentResolver, backupItem.getEntityType(), true);
			}
		}

		
    	// Destroy existing configuration.
   		contentResolver.delete(TransportConfigTable.CONTENT_URI, null, null);

    	for (int i = 0; i < transportConfigs.items.length; i++) {
			TransportConfig transportConfig = transportConfigs.items[i];

			// Restore transport config.
			contentResolver.insert(transportConfig.getUri(), transportConfig.toContentValues());
    	}		

		
    }
	
	
	/**
	 * PrintWriter creates or truncates the file, and the JSON is written as a single line.
	 * ClassNotFoundException can come from deserializing configs in the transport list's toJson.
	 */
	public final void save() throws IOException, ClassNotFoundException, JSONException {
		String configPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	File file = new File(configPath, "SafeBackup.txt");
		PrintWriter writer = new PrintWriter(file);
		JSONObject json = new JSONObject();
		
		json.put("version", version);
		json.put("sdk_version", sdkVersion);
		json.put("incremental_version", incrementalVersion);
		json.put("date_created", dateCreated);
		
		json.put("backup_tasks", backupTasks.toJson());
		json.put("transport_configs", transportConfigs.toJson());
		
		writer.print(json.toString());
        writer.close();
	}
	
	/**
	 * Each line is prefixed with a newline. The JSON parser skips this whitespace, so line breaks
	 * in the file do not matter. The buffer grows past its 2048 starting capacity as needed.
	 */
	public static BackupSnapshot load() throws IOException, JSONException {
		String configPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	File file = new File(configPath, "SafeBackup.txt");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		StringBuffer buffer = new StringBuffer(2048);
		String line = null;
		while ((line = reader.readLine()) != null) {
			buffer.append("\n").append(line);
		}
		reader.close();
		JSONObject json = new JSONObject(buffer.toString());
		return new BackupSnapshot(json);
	}	
	
}
