/*
 * Holds one instant-messaging entry of a contact: the address plus the protocol and custom
 * protocol strings. The entry is read from a contacts Data cursor row, serialised with the
 * optional-string helpers, and rebuilt as a Data insert on restore. Any of the three strings may
 * be null; estimateSize counts only the non-null ones.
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

final class ImEntry {
    private String address = null;
    private String protocol = null;
    private String customProtocol = null;

    ImEntry() {
    }

    public final long estimateSize() {
        // Counts characters, not encoded bytes. For example, address "ab" and protocol "5" with a
        // null custom protocol give 2 + 1 + 0 = 3.
        long length = 0L + (this.address == null ? 0 : this.address.length()) + (this.protocol == null ? 0 : this.protocol.length());
        return length + (this.customProtocol == null ? 0 : this.customProtocol.length());
    }

    public final void readFromCursor(Cursor cursor) {
        // Reads data1, data5 and data6 without checking the row's mime type, so the caller must
        // pass a cursor positioned on an IM row.
        this.address = cursor.getString(cursor.getColumnIndex("data1"));
        this.protocol = cursor.getString(cursor.getColumnIndex("data5"));
        this.customProtocol = cursor.getString(cursor.getColumnIndex("data6"));
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // The three fields go out in a fixed order that read follows. Changing one order without
        // the other shifts every later value in the stream.
        DataStreams.writeOptionalString(dataOutputStream, this.address);
        DataStreams.writeOptionalString(dataOutputStream, this.protocol);
        DataStreams.writeOptionalString(dataOutputStream, this.customProtocol);
    }

    public final void read(DataInputStream dataInputStream) throws IOException {
        // Must start at the stream position where write began for this entry.
        this.address = DataStreams.readOptionalString(dataInputStream);
        this.protocol = DataStreams.readOptionalString(dataInputStream);
        this.customProtocol = DataStreams.readOptionalString(dataInputStream);
    }

    /**
     * Only non-null fields are stored. If all three are null, nothing is added to operations.
     */
    public final void addInsertOperations(ArrayList operations, int rawContactIndex) {
        ContentValues contentValues = new ContentValues();
        if (this.address != null) {
            contentValues.put("data1", this.address);
        }
        if (this.protocol != null) {
            contentValues.put("data5", this.protocol);
        }
        if (this.customProtocol != null) {
            contentValues.put("data6", this.customProtocol);
        }
        if (contentValues.size() > 0) {
            contentValues.put("mimetype", ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        }
        if (contentValues.size() > 0) {
            // raw_contact_id is set, when the batch is applied, from the result of the operation
            // at rawContactIndex.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactIndex).withValues(contentValues).build());
        }
    }
}
