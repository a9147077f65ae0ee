/*
 * Holds the transport configurations of a snapshot as a fixed array. It is filled from every
 * provider row or from a JSON array, and can be turned back into JSON for saving.
 */
package com.belsanor.backup.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belsanor.backup.provider.TransportConfigTable;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List implementation for configurations.  
 */
final class TransportConfigList {

	final BackupSnapshot		snapshot;
	final TransportConfig[]		items;
	
	TransportConfigList(BackupSnapshot snapshot, ContentResolver contentResolver) {
		this.snapshot = snapshot;
		Cursor cursor = contentResolver.query(
				TransportConfigTable.CONTENT_URI, 
				TransportConfigTable.COLUMNS, 
				null, null, null);
		
		// The array is sized to the row count, and each position is copied from the matching
		// cursor row.
		this.items = new TransportConfig[cursor.getCount()];
		
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			items[i] = new TransportConfig(cursor);
		}
		
		cursor.close();		
	}	
	
	TransportConfigList(BackupSnapshot snapshot, JSONArray json) throws IOException, JSONException {
		this.snapshot = snapshot;
		this.items = new TransportConfig[json.length()];
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonTransportConfig = json.getJSONObject(i);
			items[i] = new TransportConfig(jsonTransportConfig);   
		}
	}
    
    /**
     * Each item gives only id, display_name and its config as JSON. These are the keys that the
     * TransportConfig JSON constructor reads back.
     */
    final JSONArray toJson() throws IOException, ClassNotFoundException, JSONException {
    	JSONArray json = new JSONArray();
    	for (int i = 0; i < items.length; i++) {
    		TransportConfig item = items[i];
        	JSONObject jsonItem = new JSONObject();
        	jsonItem.put("_id", item.id);
        	jsonItem.put("display_name", item.displayName);
        	jsonItem.put("config", item.getConfig().toJson());
        	json.put(jsonItem);
    	}
        return json;
    }
	
}
