/*
 * Contract every backed-up table meets: where it lives, which columns to read and their types, how
 * to query it, whether to sync it, and fallback rows.
 */
package com.belsanor.backup.contacts.tables;

import android.content.ContentValues;
import android.net.Uri;

import com.belsanor.backup.types.ColumnType;

public interface Table {
    Query getQuery();

    boolean isSyncable();

    boolean isIdIncluded();

    ColumnType getColumnType(String column);

    String[] getColumnNames();

    Uri getUri();

    String getAuthority();

    ContentValues[] getDefaultRows();
}
