/*
 * Describes a calendar events table: fourteen columns with real types and twenty-eight typed SKIP.
 * All of them still go into the projection, since getProjection ignores types. isSyncable returns
 * false, and _id stays in the projection because isIdIncluded is inherited as true. The
 * constructor takes a string uri, and the query and empty default rows come from BaseTable.
 */
package com.belsanor.backup.contacts.tables;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;

public final class EventsTable extends BaseTable {
    private static final HashMap columns = new HashMap();

    static {
        EventsTable.columns.put("_id", ColumnType.INT);
        EventsTable.columns.put("description", ColumnType.STRING);
        EventsTable.columns.put("title", ColumnType.STRING);
        // dtend, dtstart, rdate, exdate and allDay are all typed STRING here.
        EventsTable.columns.put("dtend", ColumnType.STRING);
        EventsTable.columns.put("dtstart", ColumnType.STRING);
        EventsTable.columns.put("rdate", ColumnType.STRING);
        EventsTable.columns.put("exdate", ColumnType.STRING);
        EventsTable.columns.put("allDay", ColumnType.STRING);
        // calendar_id is typed STRING, while CalendarsTable types its own _id as INT.
        EventsTable.columns.put("calendar_id", ColumnType.STRING);
        EventsTable.columns.put("eventLocation", ColumnType.STRING);
        EventsTable.columns.put("eventStatus", ColumnType.INT);
        EventsTable.columns.put("visibility", ColumnType.INT);
        EventsTable.columns.put("hasAlarm", ColumnType.INT);
        EventsTable.columns.put("transparency", ColumnType.INT);
        // From here on every column is typed SKIP. They are still listed, so getColumnType returns
        // SKIP for them instead of UNKNOWN and they remain in the query projection.
        EventsTable.columns.put("_sync_id", ColumnType.SKIP);
        EventsTable.columns.put("_sync_dirty", ColumnType.SKIP);
        EventsTable.columns.put("_sync_version", ColumnType.SKIP);
        EventsTable.columns.put("_sync_local_id", ColumnType.SKIP);
        EventsTable.columns.put("_sync_time", ColumnType.SKIP);
        EventsTable.columns.put("htmlUri", ColumnType.SKIP);
        EventsTable.columns.put("parentID", ColumnType.SKIP);
        EventsTable.columns.put("hasExtendedProperties", ColumnType.SKIP);
        EventsTable.columns.put("originalEvent", ColumnType.SKIP);
        EventsTable.columns.put("commentsUri", ColumnType.SKIP);
        EventsTable.columns.put("last_update_time", ColumnType.SKIP);
        EventsTable.columns.put("selected", ColumnType.SKIP);
        EventsTable.columns.put("duration", ColumnType.SKIP);
        EventsTable.columns.put("color", ColumnType.SKIP);
        EventsTable.columns.put("lastDate", ColumnType.SKIP);
        EventsTable.columns.put("_sync_account", ColumnType.SKIP);
        EventsTable.columns.put("access_level", ColumnType.SKIP);
        EventsTable.columns.put("eventTimezone", ColumnType.SKIP);
        EventsTable.columns.put("originalAllDay", ColumnType.SKIP);
        EventsTable.columns.put("iCalGUID", ColumnType.SKIP);
        EventsTable.columns.put("rrule", ColumnType.SKIP);
        EventsTable.columns.put("url", ColumnType.SKIP);
        EventsTable.columns.put("exrule", ColumnType.SKIP);
        EventsTable.columns.put("originalInstanceTime", ColumnType.SKIP);
        EventsTable.columns.put("importance", ColumnType.SKIP);
        EventsTable.columns.put("selfAttendeeStatus", ColumnType.SKIP);
        EventsTable.columns.put("timezone", ColumnType.SKIP);
        EventsTable.columns.put("sync_source", ColumnType.SKIP);
    }

    public EventsTable(String uri) {
        super(uri);
    }

    @Override
    public final ColumnType getColumnType(String column) {
        return BaseTable.lookupColumnType(EventsTable.columns, column);
    }

    @Override
    public final String[] getColumnNames() {
        return this.getProjection(EventsTable.columns);
    }

    @Override
    public final boolean isSyncable() {
        // Overrides the BaseTable default of true; ImagesTable does the same.
        return false;
    }
}
