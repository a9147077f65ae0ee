/*
 * Describes a table of two columns, _id as LONG and name as STRING. Both are projected since
 * isIdIncluded stays true, and the rest comes from BaseTable's defaults.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class NamedTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        NamedTable.columns.put("_id", ColumnType.LONG);
        NamedTable.columns.put("name", ColumnType.STRING);
    }

    public NamedTable(Uri uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(NamedTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(NamedTable.columns);
    }
}
