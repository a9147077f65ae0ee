/*
 * Describes a calendars table of twenty-one typed columns. _id is left out of the projection
 * because isIdIncluded returns false. Syncing stays on and there are no default rows, both
 * inherited from BaseTable, and the default query reads every row. The constructor takes a string
 * uri, which BaseTable parses.
 */
package com.belsanor.backup.contacts.tables;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class CalendarsTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        CalendarsTable.columns.put("_id", ColumnType.INT);
        // The _sync_ columns are typed like ordinary columns here, unlike in EventsTable, where
        // they are SKIP.
        CalendarsTable.columns.put("_sync_account", ColumnType.STRING);
        CalendarsTable.columns.put("_sync_account_type", ColumnType.STRING);
        CalendarsTable.columns.put("_sync_id", ColumnType.INT);
        CalendarsTable.columns.put("_sync_version", ColumnType.STRING);
        CalendarsTable.columns.put("_sync_time", ColumnType.STRING);
        CalendarsTable.columns.put("_sync_local_id", ColumnType.INT);
        CalendarsTable.columns.put("_sync_dirty", ColumnType.STRING);
        CalendarsTable.columns.put("_sync_mark", ColumnType.STRING);
        CalendarsTable.columns.put("url", ColumnType.STRING);
        CalendarsTable.columns.put("name", ColumnType.STRING);
        CalendarsTable.columns.put("displayName", ColumnType.STRING);
        CalendarsTable.columns.put("displayOrder", ColumnType.STRING);
        CalendarsTable.columns.put("hidden", ColumnType.INT);
        CalendarsTable.columns.put("color", ColumnType.INT);
        CalendarsTable.columns.put("access_level", ColumnType.INT);
        CalendarsTable.columns.put("selected", ColumnType.INT);
        CalendarsTable.columns.put("sync_events", ColumnType.INT);
        CalendarsTable.columns.put("ownerAccount", ColumnType.STRING);
        CalendarsTable.columns.put("location", ColumnType.STRING);
        CalendarsTable.columns.put("timezone", ColumnType.STRING);
    }

    public CalendarsTable(String uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(CalendarsTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(CalendarsTable.columns);
    }

    @Override
    public final boolean isIdIncluded() {
        // Applied on the first getColumnNames call, which also drops _id from the static map.
        // After that, getColumnType returns UNKNOWN for it.
        return false;
    }
}
