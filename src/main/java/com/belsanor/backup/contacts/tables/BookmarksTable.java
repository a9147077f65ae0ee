/*
 * Describes a bookmarks table for backup: column types, a projection without _id, and two default
 * rows built from one template. Because getProjection removes _id from the static map,
 * getColumnType answers UNKNOWN for _id once getColumnNames has run. Syncing stays on and the
 * query reads every row, both from BaseTable.
 */
package com.belsanor.backup.contacts.tables;

import android.content.ContentValues;
import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class BookmarksTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        BookmarksTable.columns.put("_id", ColumnType.INT);
        BookmarksTable.columns.put("title", ColumnType.STRING);
        BookmarksTable.columns.put("url", ColumnType.STRING);
        BookmarksTable.columns.put("visits", ColumnType.STRING);
        BookmarksTable.columns.put("date", ColumnType.STRING);
        BookmarksTable.columns.put("created", ColumnType.STRING);
        BookmarksTable.columns.put("description", ColumnType.STRING);
        BookmarksTable.columns.put("bookmark", ColumnType.STRING);
        // The three image columns are typed BLOB; every other column but _id is typed STRING.
        BookmarksTable.columns.put("favicon", ColumnType.BLOB);
        BookmarksTable.columns.put("thumbnail", ColumnType.BLOB);
        BookmarksTable.columns.put("touch_icon", ColumnType.BLOB);
        BookmarksTable.columns.put("user_entered", ColumnType.STRING);
    }

    public BookmarksTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(BookmarksTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(BookmarksTable.columns);
    }

    @Override
    public final boolean isIdIncluded() {
        return false;
    }

    @Override
    public final ContentValues[] getDefaultRows() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", "Google");
        contentValues.put("url", "http://www.google.com/");
        contentValues.put("visits", 0);
        contentValues.put("date", 0);
        contentValues.put("created", 0);
        // putNull stores an explicit null, so the key is present in the row, unlike a column that
        // is never put.
        contentValues.putNull("description");
        contentValues.put("bookmark", 1);
        contentValues.putNull("favicon");
        contentValues.putNull("thumbnail");
        contentValues.putNull("touch_icon");
        contentValues.putNull("user_entered");
        // same row again, with the largest possible id
        ContentValues maxIdValues = new ContentValues(contentValues);
        // Only this copy gets _id, set to 2147483647. The returned array is [template, template
        // with that _id].
        maxIdValues.put("_id", Integer.MAX_VALUE);
        return new ContentValues[]{contentValues, maxIdValues};
    }
}
