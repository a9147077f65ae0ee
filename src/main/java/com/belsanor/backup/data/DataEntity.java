/*
 * Carries one provider row describing an entity: name, type, enabled and selected flags, its count
 * and its selected count. The cursor constructor reads each column by name and throws
 * IllegalArgumentException if one is missing. Flags are true only for a stored 1.
 */
package com.belsanor.backup.data;

import android.database.Cursor;

public final class DataEntity {
    public long rowId;
    public String name;
    public String type;
    public boolean enabled;
    public int count;
    public boolean selected;
    public int countSelected;

    public DataEntity() {
    }

    public DataEntity(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
        count = cursor.getInt(cursor.getColumnIndexOrThrow("count")) ;
        selected = cursor.getInt(cursor.getColumnIndexOrThrow("selected")) == 1;
        countSelected = cursor.getInt(cursor.getColumnIndexOrThrow("count_selected"));
    }

    @Override
    public String toString() {
        // Gives every field in one line for logging.
        return "DataEntity [id=" + rowId + ", name=" + name + ", type=" + type + ", enabled=" + enabled +
               ", count=" + count + ", selected=" + selected + ", countSelected=" + countSelected + "]";
    }

}
