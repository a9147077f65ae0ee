/*
 * Holds one website URL of a contact: it is read from a website data row, serialized as one
 * optional string and restored as one provider insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.belsanor.backup.util.DataStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class WebsiteEntry
{
    private String url = null;

    WebsiteEntry()
    {
    }
    
    public long estimateSize()
    {
        long size = 0;
        // Character count of the URL, 0 when absent.
        size += (url == null) ? 0 : url.length();
        return size;
    }

    /**
     * Reads website info from cursor
     * 
     * @param cursor
     */
    public void readFromCursor(Cursor cursor)
    {
        // There is no MIME type check, so only website rows may be passed.
        url = cursor.getString(cursor.getColumnIndex(Website.URL));
    }
    
    /**
     * Write current object to data stream.
     * @param out is a stream.
     * @throws IOException
     */
    public void write(DataOutputStream out) throws IOException
    {
        // This one optional string is the whole record.
        DataStreams.writeOptionalString(out, url);
    }
    
    /**
     * Read current object from data stream.
     * @param in is a stream.
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException
    {
        this.url = DataStreams.readOptionalString(in);
    }

    /**
     * Add website info to batch for inserting
     * 
     * @param ops
     * @param rawContactId
     */
    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        ContentValues values = new ContentValues();
        if (url != null)
        {
            values.put(Website.URL, url);
        }
        if (values.size() > 0)
        {
            values.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        }
        // A null URL adds nothing; otherwise the insert refers to the raw contact operation at
        // index rawContactId in ops.
        if (values.size() > 0)
        {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId).withValues(values).build());
        }
    }
}
