/*
 * Names the data authority's entities URI and its columns, and loads a task's entity list for one
 * transport as DataEntity objects.
 */
package com.belsanor.backup.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.data.DataEntity;

import java.util.ArrayList;
import java.util.List;

public final class Entities {

    public static final Uri contentUri = Uri.parse("content://com.belsanor.backup.data/entities");
    public static final String[] columns = new String[]{
            "_id",
            "name",
            "type",
            "count",
            "enabled",
            "selected",
            "count_selected"
    };

    public static DataEntity[] loadEntities(ContentResolver resolver, long taskId, String transportType) {
        Uri uri = ContentUris.withAppendedId(Entities.contentUri, taskId).buildUpon().appendPath(transportType).build();
        Cursor cursor = resolver.query(uri, Entities.columns, null, null, null);
        // The list is sized from the row count, and the rows are copied in cursor order into the
        // returned array.
        List<DataEntity> itemList = new ArrayList<DataEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
            DataEntity item = new DataEntity(cursor);
            itemList.add(item);
        }
        cursor.close();
        return itemList.toArray(new DataEntity[itemList.size()]);
    }
}
