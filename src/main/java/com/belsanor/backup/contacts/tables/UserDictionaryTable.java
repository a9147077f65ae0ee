/*
 * Describes a user dictionary table of five typed columns. _id is left out of the projection,
 * leaving appid, frequency, locale and word in hash order. The string uri is parsed by BaseTable,
 * and syncing, the query and the empty default rows are BaseTable defaults.
 */
package com.belsanor.backup.contacts.tables;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class UserDictionaryTable
extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        UserDictionaryTable.columns.put("_id", ColumnType.INT);
        UserDictionaryTable.columns.put("appid", ColumnType.INT);
        UserDictionaryTable.columns.put("frequency", ColumnType.INT);
        UserDictionaryTable.columns.put("locale", ColumnType.STRING);
        UserDictionaryTable.columns.put("word", ColumnType.STRING);
    }

    public UserDictionaryTable(String uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(UserDictionaryTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(UserDictionaryTable.columns);
    }

    @Override
    public final boolean isIdIncluded() {
        // The first getColumnNames call also removes _id from the static map, after which
        // getColumnType answers UNKNOWN for it.
        return false;
    }
}
