/*
 * Holds one contact's group membership as a single group id, filled from a contacts Data cursor
 * row, saved to and restored from a binary stream as one int, and rebuilt as a Data insert on
 * restore. The value -1 marks the id as unset. It is the start value, it survives cursor rows of
 * other mime types, and it suppresses the insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class GroupMembership {
    /**
     * -1 is the unset marker; any other value, including 0, produces an insert.
     */
    private int groupId = -1;

    GroupMembership() {
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // Writes exactly four bytes; read must be called at the same stream position to get the
        // value back.
        dataOutputStream.writeInt(groupId);
    }

    public final void read(DataInputStream dataInputStream) throws IOException {
        groupId = dataInputStream.readInt();
    }

    final void readFromCursor(String mimeType, Cursor cursor) {
        if ("vnd.android.cursor.item/group_membership".equals(mimeType)) {
            // For this mime type data1 holds the group row id, read here as an int.
            groupId = cursor.getInt(cursor.getColumnIndex("data1"));
        }
    }

    /**
     * rawContactIndex is the position in operations of the raw contact insert that this row must
     * reference.
     */
    public final void addInsertOperations(ArrayList operations, int rawContactIndex) {
        ContentValues contentValues = new ContentValues();
        if (groupId != -1) {
            contentValues.put("data1", groupId);
        }
        if (contentValues.size() > 0) {
            contentValues.put("mimetype", "vnd.android.cursor.item/group_membership");
        }
        if (contentValues.size() > 0) {
            // The back reference makes the provider fill raw_contact_id, when the batch is
            // applied, with the id produced by the operation at rawContactIndex, so that insert
            // must come earlier in the same batch.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactIndex).withValues(contentValues).build());
        }
    }
}
