/*
 * Holds one contact nickname read from a Data cursor row, saved and restored as an optional
 * string, and rebuilt as a Data insert. Rows of other mime types leave the stored value unchanged,
 * and a null nickname produces no insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belsanor.backup.util.DataStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class Nickname {
    private String nickname = null;

    Nickname() {
    }

    public final long estimateSize() {
        // Length in characters, or 0 when unset; "Bob" gives 3.
        return this.nickname != null ? this.nickname.length() : 0L;
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        DataStreams.writeOptionalString(dataOutputStream, this.nickname);
    }

    public final void read(DataInputStream dataInputStream) throws IOException {
        // Must read at the same stream position where write put the value.
        this.nickname = DataStreams.readOptionalString(dataInputStream);
    }

    final void readFromCursor(String mimeType, Cursor cursor) {
        if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            this.nickname = cursor.getString(cursor.getColumnIndex("data1"));
        }
    }

    public final void addInsertOperations(ArrayList operations, int rawContactIndex) {
        ContentValues contentValues = new ContentValues();
        if (this.nickname != null) {
            contentValues.put("data1", this.nickname);
        }
        if (contentValues.size() > 0) {
            contentValues.put("mimetype", ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
        }
        if (contentValues.size() > 0) {
            // The new row's raw_contact_id comes from the operation at rawContactIndex in the same
            // batch.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactIndex).withValues(contentValues).build());
        }
    }
}
