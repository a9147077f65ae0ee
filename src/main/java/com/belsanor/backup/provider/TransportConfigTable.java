/*
 * Describes the transport_config table: its URI, columns and creation SQL, plus a repair pass over
 * stored configs. getTransportTypeUri builds URIs that BackupUri matches as code 502 and filters
 * by the type column. upgradeConfigs works directly on a SQLiteDatabase inside one transaction.
 */
package com.belsanor.backup.provider;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.TransportConfig;

import java.io.IOException;

public final class TransportConfigTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.belsanor.backup.entry/transport_config");

    public static final String[] COLUMNS = new String[] { 
        "_id",
        "type", 
        "display_name",
        "description",
        "config"
    };

    public static Uri getTransportTypeUri(String transportType) {
        // For type X the path becomes transport_config/transport_types/X.
        return CONTENT_URI.buildUpon().appendPath("transport_types").appendPath(transportType).build();
    }
    
    /**
     * Below version 17 the table is dropped and recreated, losing its rows; otherwise null is
     * returned.
     */
    static String getUpgradeSql(int oldVersion, int newVersion) {
        String result = null;
        
        if (oldVersion == newVersion) {
            return null;
        }
        
        if (oldVersion < 17) {
            StringBuilder query = new StringBuilder();
            query.append("DROP TABLE IF EXISTS ").append("transport_config");
            query.append("//");
            query.append("CREATE TABLE ").append("transport_config").append(" (");
            query.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            query.append("type" + " TEXT,");
            query.append("display_name" + " TEXT,");
            query.append("description" + " TEXT,");
            query.append("config" + " BLOB");
            query.append(")");
            result = query.toString();
        }
        
        return result;
    }

    /**
     * Rebuilds every row whose config is null or throws on read. It uses a new config of the
     * transport type, an empty directory and the row's display name.
     */
    static void upgradeConfigs(SQLiteDatabase db) {
        // All updates share one transaction, so they commit together or not at all.
        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query("transport_config", COLUMNS, null, null, null, null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    TransportConfig config = new TransportConfig(c);
                    try {
                        if (config.getConfig() == null) {
                            // A null config is turned into an exception so that it takes the same
                            // rebuild path as a config that fails to read.
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        String transportType = config.type;
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // TransportType constant. The SQLException handler does not catch it, so
                        // it leaves the method after the transaction is rolled back.
                        AbstractConfig newConfig = TransportType.valueOf(transportType).createConfig();
                        newConfig.setDirectory("");
                        newConfig.setName(config.displayName);

                        try {
                            config.config = newConfig.serialize();
                        } catch (IOException e) {
                            // the row is still written back, without a new config
                        }

                        // Rows are matched by _id, so only the rebuilt row is rewritten.
                        db.update("transport_config",
                                    config.toContentValues(),
                                    "_id = ?",
                                    new String[] { String.valueOf(config.id) });
                        
                    }
                }
            }

            // Reached only when no exception is thrown; without it, endTransaction rolls back
            // every update above.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            // After a logged SQLException the transaction is not marked successful, so all updates
            // are discarded.
            Log.w("com.belsanor.backup", "Problem while upgrading TransportConfig", e);
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }

    }
    
}
