/*
 * Shared base for audio media tables. It defines the column types once and builds the projection
 * from them, while subclasses pick which rows to read through their own query filters.
 * isIdIncluded is not overridden, so _id stays both in the projection and in the map.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

abstract class AudioTable extends BaseTable {
    /**
     * One static map for all subclasses, so every audio view reads the same columns.
     */
    private static final HashMap columns = new HashMap();

    static {
        AudioTable.columns.put("_id", ColumnType.LONG);
        // _data is typed EXTFILE rather than STRING, which callers see through getColumnType.
        AudioTable.columns.put("_data", ColumnType.EXTFILE);
        AudioTable.columns.put("_size", ColumnType.INT);
        AudioTable.columns.put("mime_type", ColumnType.STRING);
        AudioTable.columns.put("date_added", ColumnType.LONG);
        AudioTable.columns.put("date_modified", ColumnType.LONG);
        AudioTable.columns.put("title", ColumnType.STRING);
        AudioTable.columns.put("duration", ColumnType.STRING);
        AudioTable.columns.put("artist", ColumnType.STRING);
        AudioTable.columns.put("composer", ColumnType.STRING);
        AudioTable.columns.put("album", ColumnType.STRING);
        AudioTable.columns.put("track", ColumnType.INT);
        // track and year are typed INT, while duration above is STRING.
        AudioTable.columns.put("year", ColumnType.INT);
        AudioTable.columns.put("is_ringtone", ColumnType.INT);
        AudioTable.columns.put("is_music", ColumnType.INT);
        AudioTable.columns.put("is_alarm", ColumnType.INT);
        AudioTable.columns.put("is_notification", ColumnType.INT);
        AudioTable.columns.put("is_podcast", ColumnType.INT);
        AudioTable.columns.put("bookmark", ColumnType.INT);
    }

    public AudioTable(Uri uri) {
        super(uri);
    }

    @Override
    public ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(AudioTable.columns, column);
    }

    @Override
    public String[] getColumnNames() {
        return this.getProjection(AudioTable.columns);
    }
}
