/*
 * Holds one contact's structured name and moves it between the contacts provider, the backup
 * stream and an insert batch. readFromCursor fills the nine fields from a structured-name data
 * row, and write and read serialize them in one fixed order. addInsertOperations turns them back
 * into a provider insert tied to a raw contact inserted earlier in the same batch.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.belsanor.backup.util.DataStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class NameEntry
{
    /* default name entry */
    private String displayName = "";
    private String givenName = null;
    private String familyName = null;
    private String prefix = null;
    private String middleName = null;
    private String suffix = null;
    private String phoneticGivenName = null;
    private String phoneticMiddleName = null;
    private String phoneticFamilyName = null;

    /**
     * Create name entry.
     */
    NameEntry()
    {
    }

    /**
     * Counts characters, not encoded bytes, across all nine fields and skips nulls; e.g. display
     * Ann Lee, given Ann and family Lee give 7 + 3 + 3 = 13.
     */
    public long estimateSize()
    {
        long size = 0;
        if (displayName != null)
            size += displayName.length();
        if (givenName != null)
            size += givenName.length();
        if (familyName != null)
            size += familyName.length();
        if (prefix != null)
            size += prefix.length();
        if (middleName != null)
            size += middleName.length();
        if (suffix != null)
            size += suffix.length();
        if (phoneticGivenName != null)
            size += phoneticGivenName.length();
        if (phoneticMiddleName != null)
            size += phoneticMiddleName.length();
        if (phoneticFamilyName != null)
            size += phoneticFamilyName.length();
        return size;
    }

    /**
     * Reads name info from cursor
     * 
     * @param cursor
     */
    void readFromCursor(String mimeType, Cursor cursor)
    {
        // Rows of any other MIME type leave every field unchanged, so a caller can pass each data
        // row of a contact in turn.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            displayName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
            givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
            familyName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
            prefix = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
            middleName = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
            suffix = cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));
            phoneticGivenName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME));
            phoneticMiddleName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME));
            phoneticFamilyName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME));
        }
    }
    
    /**
     * Write current object to data stream.
     * @param out is a stream.
     * @throws IOException
     */
    public void write(DataOutputStream out) throws IOException
    {
        // The field order here is the stream format: read must take the same nine fields in the
        // same order, and adding or reordering one makes earlier streams unreadable.
        DataStreams.writeOptionalString(out, displayName);
        DataStreams.writeOptionalString(out, givenName);
        DataStreams.writeOptionalString(out, familyName);
        DataStreams.writeOptionalString(out, prefix);
        DataStreams.writeOptionalString(out, middleName);
        DataStreams.writeOptionalString(out, suffix);
        DataStreams.writeOptionalString(out, phoneticGivenName);
        DataStreams.writeOptionalString(out, phoneticMiddleName);
        DataStreams.writeOptionalString(out, phoneticFamilyName);
    }

    /**
     * Read current object from data stream.
     * @param in is a stream.
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException
    {
        this.displayName = DataStreams.readOptionalString(in);
        this.givenName = DataStreams.readOptionalString(in);
        this.familyName = DataStreams.readOptionalString(in);
        this.prefix = DataStreams.readOptionalString(in);
        this.middleName = DataStreams.readOptionalString(in);
        this.suffix = DataStreams.readOptionalString(in);
        this.phoneticGivenName = DataStreams.readOptionalString(in);
        this.phoneticMiddleName = DataStreams.readOptionalString(in);
        this.phoneticFamilyName = DataStreams.readOptionalString(in);
    }

    /**
     * Add name info to batch for inserting
     * 
     * @param ops
     * @param rawContactId
     */
    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        // A given name that contains this fixed marker string means only the display name is
        // inserted, and every other part, the given name included, is dropped.
        boolean noName = false;
        if ((givenName != null) && (givenName.contains("7897954587noname7897954587noname7897954587noname")))
        {
            noName = true;
        }
        
        ContentValues values = new ContentValues();
        if (noName)
        {
            if (displayName != null)
                values.put(StructuredName.DISPLAY_NAME, displayName);
        }
        else
        {
            if (displayName != null)
                values.put(StructuredName.DISPLAY_NAME, displayName);
            if (givenName != null)
                values.put(StructuredName.GIVEN_NAME, givenName);
            if (familyName != null)
                values.put(StructuredName.FAMILY_NAME, familyName);
            if (prefix != null)
                values.put(StructuredName.PREFIX, prefix);
            if (middleName != null)
                values.put(StructuredName.MIDDLE_NAME, middleName);
            if (suffix != null)
                values.put(StructuredName.SUFFIX, suffix);
            if (phoneticGivenName != null)
                values.put(StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName);
            if (phoneticMiddleName != null)
                values.put(StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
            if (phoneticFamilyName != null)
                values.put(StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);
        }
        // MIMETYPE is added only when some field is present, so an entry with all fields null adds
        // no operation. Because displayName starts as an empty string, an entry never read from a
        // cursor or stream still inserts one row.
        if (values.size() > 0)
        {
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        if (values.size() > 0)
        {
            // withValueBackReference treats rawContactId as the index of an earlier operation in
            // ops and uses that operation's result as RAW_CONTACT_ID, so it is a batch position,
            // not a stored contact id.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId).withValues(values).build());
        }
    }

    @Override
    public String toString()
    {
        // Lists every field, nulls included, for logging.
        return "StructuredName [display_name=" + displayName + ", given_name=" + givenName + ", family_name=" + familyName + ", prefix=" + prefix + ", middle_name=" + middleName +
        ", suffix=" + suffix + ", phonetic_given_name=" + phoneticGivenName + ", phonetic_middle_name=" + phoneticMiddleName + ", phonetic_family_name=" + phoneticFamilyName + "]";
    }
}
