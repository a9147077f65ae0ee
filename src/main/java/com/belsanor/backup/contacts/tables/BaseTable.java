/*
 * Supplies the common Table behaviour: a fixed uri, a query over all rows with the subclass
 * projection and no filter, and no default rows. Syncing and _id inclusion are both on unless a
 * subclass overrides them. Subclasses keep a static column-type map and pass it to
 * lookupColumnType and getProjection.
 */
package com.belsanor.backup.contacts.tables;

import android.content.ContentValues;
import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

import java.util.HashMap;
import java.util.Set;

public abstract class BaseTable implements Table {
    protected Uri uri;

    public BaseTable(Uri uri) {
        this.uri = uri;
    }

    public BaseTable(String uri) {
        this(Uri.parse(uri));
    }

    public static ColumnType lookupColumnType(HashMap columns, String column) {
        // Unknown columns, including null, map to UNKNOWN rather than null.
        ColumnType type = ColumnType.UNKNOWN;
        if (columns.containsKey(column)) {
            type = (ColumnType)columns.get(column);
        }
        return type;
    }

    public final String[] getProjection(HashMap columns) {
        Set keys = columns.keySet();
        // removing from the key set also removes the entry from the map
        if (!this.isIdIncluded() && keys.contains("_id")) {
            keys.remove("_id");
        }
        // Size is read after the removal, so the array fits the keys exactly. Order follows
        // HashMap iteration and is not fixed.
        return (String[])keys.toArray(new String[columns.size()]);
    }

    @Override
    public boolean isSyncable() {
        return true;
    }

    @Override
    public boolean isIdIncluded() {
        return true;
    }

    @Override
    public Query getQuery() {
        return new Query(this.uri, this.getColumnNames(), null);
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final String getAuthority() {
        return this.uri.getAuthority();
    }

    @Override
    public ContentValues[] getDefaultRows() {
        return new ContentValues[0];
    }
}
