package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

/**
 * The members of one playlist: which audio row stands at which place.
 */
public final class PlaylistMemberTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        PlaylistMemberTable.columns.put("_id", ColumnType.LONG);
        PlaylistMemberTable.columns.put("audio_id", ColumnType.LONG);
        PlaylistMemberTable.columns.put("playlist_id", ColumnType.LONG);
        PlaylistMemberTable.columns.put("play_order", ColumnType.INT);
    }

    public PlaylistMemberTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(PlaylistMemberTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(PlaylistMemberTable.columns);
    }
}
