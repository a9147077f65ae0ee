/*
 * Describes a call log table: nine typed columns, a projection of the eight besides _id, and
 * otherwise the BaseTable defaults of an unfiltered query, syncing on and no default rows.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class CallLogTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        // _id is typed LONG here, but it is dropped from the projection and, after the first
        // getColumnNames call, from the map as well.
        CallLogTable.columns.put("_id", ColumnType.LONG);
        CallLogTable.columns.put("number", ColumnType.STRING);
        CallLogTable.columns.put("date", ColumnType.LONG);
        CallLogTable.columns.put("duration", ColumnType.INT);
        CallLogTable.columns.put("type", ColumnType.INT);
        CallLogTable.columns.put("new", ColumnType.INT);
        CallLogTable.columns.put("name", ColumnType.STRING);
        CallLogTable.columns.put("numbertype", ColumnType.INT);
        CallLogTable.columns.put("numberlabel", ColumnType.STRING);
    }

    public CallLogTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(CallLogTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(CallLogTable.columns);
    }

    @Override
    public final boolean isIdIncluded() {
        return false;
    }
}
