/*
 * Describes an images media table: eighteen typed columns, a projection of the seventeen besides
 * _id, syncing off, and the BaseTable unfiltered query with no default rows. The uri is passed in
 * already parsed.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class ImagesTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        ImagesTable.columns.put("_id", ColumnType.INT);
        // _data is typed EXTDATA, unlike the EXTFILE type that AudioTable gives its _data column.
        // The type reaches callers through getColumnType.
        ImagesTable.columns.put("_data", ColumnType.EXTDATA);
        ImagesTable.columns.put("_display_name", ColumnType.STRING);
        // _size is LONG here but INT in AudioTable.
        ImagesTable.columns.put("_size", ColumnType.LONG);
        ImagesTable.columns.put("mime_type", ColumnType.STRING);
        ImagesTable.columns.put("title", ColumnType.STRING);
        ImagesTable.columns.put("date_added", ColumnType.LONG);
        ImagesTable.columns.put("date_modified", ColumnType.LONG);
        ImagesTable.columns.put("description", ColumnType.STRING);
        ImagesTable.columns.put("picasa_id", ColumnType.STRING);
        ImagesTable.columns.put("isprivate", ColumnType.STRING);
        ImagesTable.columns.put("latitude", ColumnType.STRING);
        ImagesTable.columns.put("longitude", ColumnType.STRING);
        ImagesTable.columns.put("datetaken", ColumnType.STRING);
        ImagesTable.columns.put("orientation", ColumnType.STRING);
        ImagesTable.columns.put("mini_thumb_magic", ColumnType.STRING);
        ImagesTable.columns.put("bucket_id", ColumnType.STRING);
        ImagesTable.columns.put("bucket_display_name", ColumnType.STRING);
    }

    public ImagesTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(ImagesTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(ImagesTable.columns);
    }

    @Override
    public final boolean isSyncable() {
        return false;
    }

    @Override
    public final boolean isIdIncluded() {
        // The first getColumnNames call then removes _id from the static map, after which
        // getColumnType returns UNKNOWN for _id.
        return false;
    }
}
