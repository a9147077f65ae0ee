/*
 * Holds a contact's note text: it is read from a note data row, serialized as one optional string
 * and added back as a provider insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;

import com.belsanor.backup.util.DataStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class NoteEntry
{
    /* default note entry */
    private String note = null;

    /**
     * Create note entry object.
     */
    NoteEntry()
    {
    }

    /**
     * Get approximate size occupied by object.
     * The approximate size occupied by object will be used to estimate 
     * a contact entry size.
     * @return object size in bytes.
     */
    public long estimateSize()
    {
        // Character count of the note, 0 when absent.
        long size = 0;
        if (note != null)
        {
            size += note.length();
        }
        return size;
    }

    /**
     * Write current object to data stream.
     * @param out is a stream.
     * @throws IOException
     */
    public void write(DataOutputStream out) throws IOException
    {
        // This single optional string is the whole record, and read takes exactly this one value.
        DataStreams.writeOptionalString(out, note);
    }
    
    /**
     * Read current object from data stream.
     * @param in is a stream.
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException
    {
        this.note = DataStreams.readOptionalString(in);
    }

    /**
     * Reads note info from cursor
     * 
     * @param mimeType
     * @param cursor
     */
    void readFromCursor(String mimeType, Cursor cursor)
    {
        // Rows of other MIME types are ignored and leave the note as it was.
        if (Note.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
        }
    }
    
    /**
     * Add note info to batch for inserting
     * 
     * @param ops
     * @param rawContactId
     */
    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        ContentValues values = new ContentValues();
        if (note != null)
        {
            values.put(Note.NOTE, note);
        }
        // A null note leaves values empty, so no MIMETYPE is set and no operation is added.
        if (values.size() > 0)
        {
            values.put(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        }
        if (values.size() > 0)
        {
            // rawContactId is the index within ops of the raw contact insert whose result becomes
            // RAW_CONTACT_ID.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId).withValues(values).build());
        }
    }
}
