/*
 * Describes a table read only by its _id column, typed LONG. Since isIdIncluded keeps the default
 * true, the projection is exactly {"_id"} and the map is never changed.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class IdTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        IdTable.columns.put("_id", ColumnType.LONG);
    }

    public IdTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(IdTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(IdTable.columns);
    }
}
