package com.belsanor.backup.data;

import android.database.Cursor;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.config.AbstractConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task's storage transport. config holds the serialized AbstractConfig. type, remote, icon,
 * displayName and description are copies that setConfig derives from it.
 */
public final class TransportInfo {
    public String type;
    public boolean remote;
    public int icon;
    public String displayName;
    public String description;
    public int configIndex;
    public byte[] config;
    private AbstractConfig cachedTransport;

    public TransportInfo() {
    }

    public TransportInfo(Cursor cursor) {
        type = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));
        remote = cursor.getInt(cursor.getColumnIndexOrThrow("transport_is_remote")) == 1;
        icon = cursor.getInt(cursor.getColumnIndexOrThrow("transport_icon"));
        displayName = cursor.getString(cursor.getColumnIndexOrThrow("transport_display_name"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("transport_description"));
        configIndex = cursor.getInt(cursor.getColumnIndexOrThrow("transport_config_index"));
        config = cursor.getBlob(cursor.getColumnIndexOrThrow("transport_config"));
    }

    /**
     * Only transport_config is read. The other fields are rebuilt from the parsed config by
     * setConfig.
     */
    public TransportInfo(JSONObject json) throws IOException, JSONException {
        setConfig(AbstractConfig.fromJson(json.getJSONObject("transport_config")));
    }

    /**
     * Deserializes on first use and keeps the object until setConfig replaces config.
     */
    public AbstractConfig getConfig() throws IOException,
           ClassNotFoundException {
        if (cachedTransport == null) {
            cachedTransport = AbstractConfig.deserialize(config);
        }
        return cachedTransport;
    }

    /**
     * configIndex is reset to 0. displayName is taken from the transport's directory, not from its
     * type.
     */
    public void setConfig(final AbstractConfig transport) throws IOException {
        this.configIndex = 0;
        this.config = transport.serialize();
        this.cachedTransport = null;
        this.type = transport.getType().name();
        this.remote = transport.getType().isRemote();
        this.icon = transport.getType().getIconRes();
        this.displayName = transport.getDirectory();
        this.description = transport.getSummary();
    }
    
    /**
     * Builds a new backend from the transport on every call.
     */
    public StorageBackend createStorageBackend() throws IOException, ClassNotFoundException {
        return StorageFactory.create(getConfig());
    }

}
