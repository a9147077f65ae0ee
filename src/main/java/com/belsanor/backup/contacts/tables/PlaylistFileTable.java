package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

/**
 * Playlist rows. _id stays in the projection: the restore replaces playlists by id and keys the
 * member tables on it.
 */
public final class PlaylistFileTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        PlaylistFileTable.columns.put("_id", ColumnType.LONG);
        PlaylistFileTable.columns.put("name", ColumnType.STRING);
        PlaylistFileTable.columns.put("_data", ColumnType.EXTDATA);
        PlaylistFileTable.columns.put("date_added", ColumnType.LONG);
        PlaylistFileTable.columns.put("date_modified", ColumnType.LONG);
    }

    public PlaylistFileTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(PlaylistFileTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(PlaylistFileTable.columns);
    }
}
