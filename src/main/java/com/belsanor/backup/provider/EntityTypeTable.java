/*
 * Defines the entity_type table: its columns, content URI, creation and migration SQL, and the
 * conversion of a query cursor into BackupItem objects. getUpgradeSql joins several statements
 * with "//", the delimiter PurchaseDbHelper.executeStatements splits on.
 */
package com.belsanor.backup.provider;

import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.data.BackupItem;

import java.util.ArrayList;
import java.util.List;

public final class EntityTypeTable {

    public static final String[] COLUMNS = new String[] {
        "_id",
        "task_id",
        "type",
        "count",
        "length",
        "is_enabled",
        "status",
        "progress"
    };

    public static final Uri CONTENT_URI = Uri.parse("content://com.belsanor.backup.entry/entity_type");

    /**
     * Branches are tried in order and only the first one that applies is returned. Equal versions
     * give null, 0 creates the table, below 21 renames types and adds count, below 22 only adds
     * count, and 22 and above give null. For example, 20 to 23 returns the UPDATE and ALTER pair.
     */
    static String getUpgradeSql(int oldVersion, int newVersion) {
        String result = null;

        if (oldVersion == newVersion) {
            result = null;

        } else if (oldVersion == 0) {
            StringBuilder query = new StringBuilder();
            query.append("DROP TABLE IF EXISTS ").append("entity_type");
            query.append("//");
            query.append("CREATE TABLE ").append("entity_type").append(" (");
            query.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            query.append("task_id INTEGER,");
            query.append("type TEXT,");
            query.append("count INTEGER NOT NULL DEFAULT -1,");
            query.append("length INTEGER NOT NULL DEFAULT -1,");
            query.append("is_enabled INTEGER NOT NULL DEFAULT 1,");
            query.append("status INTEGER NOT NULL DEFAULT 0,");
            query.append("progress INTEGER NOT NULL DEFAULT 0");
            query.append(")");

            query.append("//");
            // Indexes task_id, the column the provider filters child rows by.
            query.append("CREATE INDEX ").append("entity_type_task_id");
            query.append(" ON ").append("entity_type").append(" (").append("task_id").append(")");
            result = query.toString();
        } else if (oldVersion < 21) {
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ").append("entity_type");
            // Rows typed AUDIO or PLAYLISTS are merged into AUDIO_MUSIC.
            query.append(" SET ").append("type").append(" = \"").append("AUDIO_MUSIC").append("\"");
            query.append(" WHERE ").append("(").append("type").append(" = \"").append("AUDIO").append("\"").append(")");
            query.append(" OR ").append("(").append("type").append(" = \"").append("PLAYLISTS").append("\"").append(")");
            query.append("//");
            query.append("ALTER TABLE ").append("entity_type").append(" ADD count INTEGER NOT NULL DEFAULT 0;");
            result = query.toString();
        } else if (oldVersion < 22) {
                StringBuilder query = new StringBuilder();
                query.append("ALTER TABLE ").append("entity_type").append(" ADD count INTEGER NOT NULL DEFAULT 0;");
                result = query.toString();
            }

        return result;
    }

    /**
     * Reads and closes the cursor, so the caller must not use it afterwards; a null cursor yields
     * an empty array.
     */
    public static BackupItem[] fromCursor(Cursor cursor) {
        BackupItem[] array;

        if (cursor != null) {
            try {
                final List<BackupItem> result = new ArrayList<BackupItem>();

                // Rewinds before the first row, so every row is read even if the cursor was
                // already moved.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    result.add(new BackupItem(cursor));
                }

                array = result.toArray(new BackupItem[result.size()]);
            } finally {
                cursor.close();
            }
        } else {
            array = new BackupItem[0];
        }

        return array;
    }
}
