/*
 * Holds one phone number and its type: they are read from a phone data row, serialized as two
 * optional strings and restored as one provider insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belsanor.backup.util.DataStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class PhoneEntry
{
    private String number = null;
    private String type = null;

    /**
     * Create default phone entry.
     */
    PhoneEntry()
    {
    }
    
    public long estimateSize()
    {
        long size = 0;
        // Character counts of number and type, with nulls counted as 0; e.g. number 555-0100 and
        // type 2 give 8 + 1 = 9.
        size += (number == null) ? 0 : number.length(); 
        size += (type == null) ? 0 : type.length(); 
        return size;
    }

    /**
     * Reads phone info from cursor
     * 
     * @param cursor
     */
    public void readFromCursor(Cursor cursor)
    {
        // There is no MIME type check, so the caller must pass only phone rows; TYPE is read as
        // text and later inserted as text.
        number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        type = cursor.getString(cursor.getColumnIndex(Phone.TYPE));
    }
    
    /**
     * Write current object to data stream.
     * @param out is a stream.
     * @throws IOException
     */
    public void write(DataOutputStream out) throws IOException
    {
        // Number comes before type, and read relies on this order.
        DataStreams.writeOptionalString(out, number);
        DataStreams.writeOptionalString(out, type);
    }

    /**
     * Read current object from data stream.
     * @param in is a stream.
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException
    {
        this.number = DataStreams.readOptionalString(in);
        this.type = DataStreams.readOptionalString(in);
    }

    /**
     * Add phone info to batch for inserting
     * 
     * @param ops
     * @param rawContactId
     */
    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        ContentValues values = new ContentValues();
        if (number != null)
        {
            values.put(Phone.NUMBER, number);
        }
        if (type != null)
        {
            values.put(Phone.TYPE, type);
        }
        // A phone with a type but no number still yields an insert; with both null nothing is
        // added.
        if (values.size() > 0)
        {
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        }
        if (values.size() > 0)
        {
            // rawContactId indexes the raw contact insert made earlier in ops.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId).withValues(values).build());
        }
    }
    
}
