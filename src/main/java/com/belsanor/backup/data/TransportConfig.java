/*
 * Stores one transport configuration row, with the configuration kept as serialized bytes.
 * setConfig serializes an AbstractConfig and derives type and description from it, and getConfig
 * deserializes the bytes on first use and caches the result. Instances come from a cursor, from
 * snapshot JSON, or from provider lookups by id or URI. toContentValues writes every column except
 * the id.
 */
package com.belsanor.backup.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.provider.TransportConfigTable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transport configuration.
 */
public final class TransportConfig {
	
	/**
	 * Record id.
	 */
	public long id;
	
	/**
	 * Transport type. 
	 */
	public String type;
	
	/**
	 * Human readable name. 
	 */
	public String displayName;

	/**
	 * Short description for UI.
	 */
	public String description;
	
	/**
	 * Raw configuration. 
	 */
	public byte[] config;
	
	/**
	 * Filled by the first getConfig call and returned by later calls.
	 */
	private AbstractConfig 	cachedConfig;
	
	public TransportConfig(Cursor cursor) {
		this.id			= cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		this.type			= cursor.getString(cursor.getColumnIndexOrThrow("type"));
		this.displayName	= cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
		this.description	= cursor.getString(cursor.getColumnIndexOrThrow("description"));
		this.config 		= cursor.getBlob(cursor.getColumnIndexOrThrow("config"));
	}
	
	/**
	 * Only id, display name and config are read from JSON. Type and description are rebuilt from
	 * the config by setConfig.
	 */
	public TransportConfig(JSONObject json) throws IOException, JSONException {
		this.id = json.getLong("_id");
		this.displayName = json.getString("display_name");
		this.setConfig(AbstractConfig.fromJson(json.getJSONObject("config")));
	}
	
	public TransportConfig() {
	}
	
	public final void setConfig(AbstractConfig value) throws IOException {
		this.config = value.serialize();
		this.type = value.getType().name();
		this.description = value.getSummary();
	}

	/**
	 * Can throw IOException or ClassNotFoundException from deserialization on the first call.
	 */
	public final AbstractConfig getConfig() throws IOException, ClassNotFoundException {
		if (this.cachedConfig == null) {
			this.cachedConfig = AbstractConfig.deserialize(this.config);
		}
		return this.cachedConfig;
	}

	/**
	 * An id of zero or less returns null without a query.
	 */
	public final static TransportConfig findById(ContentResolver contentResolver, long id) {
		TransportConfig transportConfig = null;
    	if (id > 0) {
    		transportConfig = TransportConfig.findByUri(contentResolver, ContentUris.withAppendedId(TransportConfigTable.CONTENT_URI, id));
    	}
    	return transportConfig;
	}
	
	/**
	 * Builds from the first row only, and returns null when the query gives no cursor or an empty
	 * one.
	 */
	public final static TransportConfig findByUri(ContentResolver contentResolver, Uri uri) {
		TransportConfig transportConfig = null;
		Cursor cursor = contentResolver.query(uri, TransportConfigTable.COLUMNS, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			try {
				transportConfig = new TransportConfig(cursor);
			} finally {
				cursor.close();
			}
		}
		return transportConfig;
	}
	
	public final Uri getUri() {
		return ContentUris.withAppendedId(TransportConfigTable.CONTENT_URI, this.id);
	}
	
    /**
     * _id is left out, so the target URI and the provider decide the row id.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", this.type);
        values.put("display_name", this.displayName);
        values.put("description", this.description);
        values.put("config", this.config);
        return values;
    }
	
}
