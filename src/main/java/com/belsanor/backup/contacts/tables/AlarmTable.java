/*
 * Describes an alarms table for backup: its column types, the projection to read, and two fallback
 * rows. isIdIncluded returns false, so getColumnNames strips _id from the shared static map
 * itself. From that first call on, getColumnType reports _id as UNKNOWN.
 */
package com.belsanor.backup.contacts.tables;

import android.content.ContentValues;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class AlarmTable extends BaseTable {
    /**
     * Static and shared by every instance. Maps each column name to its type and is also the
     * source of the projection.
     */
    private static final HashMap columns = new HashMap();

    static {
        AlarmTable.columns.put("_id", ColumnType.INT);
        AlarmTable.columns.put("hour", ColumnType.LONG);
        AlarmTable.columns.put("minutes", ColumnType.LONG);
        AlarmTable.columns.put("daysofweek", ColumnType.LONG);
        AlarmTable.columns.put("alarmtime", ColumnType.LONG);
        AlarmTable.columns.put("enabled", ColumnType.INT);
        AlarmTable.columns.put("vibrate", ColumnType.INT);
        AlarmTable.columns.put("message", ColumnType.STRING);
        AlarmTable.columns.put("alert", ColumnType.STRING);
        AlarmTable.columns.put("snoozed", ColumnType.INT);
    }

    public AlarmTable(String uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(AlarmTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(AlarmTable.columns);
    }

    @Override
    public final boolean isIdIncluded() {
        return false;
    }

    @Override
    public final ContentValues[] getDefaultRows() {
        // The first row carries every column except _id.
        ContentValues contentValues = new ContentValues();
        contentValues.put("hour", 8);
        contentValues.put("minutes", 30);
        contentValues.put("daysofweek", 31);
        contentValues.put("alarmtime", 0);
        contentValues.put("enabled", 0);
        contentValues.put("vibrate", 1);
        contentValues.put("message", "");
        contentValues.put("alert", "");
        contentValues.put("snoozed", 0);
        // same row again, with the largest possible id
        ContentValues maxIdValues = new ContentValues(contentValues);
        // The copy constructor gives the second row its own values, so adding _id here leaves the
        // first row without it. The result is [row without _id, same row with _id 2147483647].
        maxIdValues.put("_id", Integer.MAX_VALUE);
        return new ContentValues[]{contentValues, maxIdValues};
    }
}
