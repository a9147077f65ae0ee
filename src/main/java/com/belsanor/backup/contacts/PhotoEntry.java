/*
 * Holds a contact's photo bytes: they are read from a photo data row, serialized with a presence
 * flag and a length prefix, and restored as one provider insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class PhotoEntry
{
    /* photo entry */
    private byte[] photo = null;

    PhotoEntry()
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
        // Size is the byte length of the blob, 0 without a photo.
        long size = 0;
        if (photo != null)
        {
            size += photo.length;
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
        // The layout is a boolean that is true when the photo is absent, then, only when one is
        // present, an int length and the raw bytes; a 3-byte photo takes 1 + 4 + 3 = 8 bytes.
        boolean isNull = (this.photo == null);
        out.writeBoolean(isNull);
        if (!isNull)
        {
            out.writeInt(photo.length);
            out.write(photo);
        }
    }
    
    /**
     * Read current object from data stream.
     * @param in is a stream.
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException
    {
        // Mirrors write: a true flag means no photo, and nothing more is read.
        boolean isNull = in.readBoolean();
        byte[] photo = null;
        if (!isNull)
        {
            int length = in.readInt();
            photo = new byte[length];
            // readFully waits until all length bytes arrive and throws EOFException if the stream
            // ends first.
            in.readFully(photo);
        }
        // The field is set only after a complete read, so a failed read leaves the previous photo
        // in place.
        this.photo = photo;
    }

    /**
     * Reads photo info from cursor
     * 
     * @param mimeType
     * @param cursor
     */
    void readFromCursor(String mimeType, Cursor cursor)
    {
        // Rows of other MIME types are ignored.
        if (Photo.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            photo = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
        }
    }
    
    /**
     * Add photo info to batch for inserting
     * 
     * @param ops
     * @param rawContactId
     */
    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        ContentValues values = new ContentValues();
        if (photo != null)
        {
            values.put(Photo.PHOTO, photo);
        }
        if (values.size() > 0)
        {
            values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        }
        // Without a photo no operation is added; otherwise the blob is inserted for the raw
        // contact whose insert sits at index rawContactId in ops.
        if (values.size() > 0)
        {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId).withValues(values).build());
        }
    }
}
