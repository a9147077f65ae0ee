/*
 * Holds a contact's company and title: they are read from an organization data row, serialized as
 * two optional strings and restored as one provider insert.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;

import com.belsanor.backup.util.DataStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class OrganizationEntry
{
    private String company = null;
    private String title = null;

    OrganizationEntry()
    {
    }
    
    public long estimateSize()
    {
        // Sum of both string lengths, with nulls counted as 0; e.g. a 4-character company and a
        // 3-character title give 7.
        long size = 0;
        size += (company == null) ? 0 : company.length();
        size += (title == null) ? 0 : title.length();
        return size;
    }

    /**
     * Reads org info from cursor
     * 
     * @param cursor
     */
    public void readFromCursor(Cursor cursor)
    {
        // There is no MIME type check here, so the caller must pass only organization rows.
        company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
        title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
    }
    
    /**
     * Write current object to data stream.
     * @param out is a stream.
     * @throws IOException
     */
    public void write(DataOutputStream out) throws IOException
    {
        // Company is written before title, and read must keep that order.
        DataStreams.writeOptionalString(out, company);
        DataStreams.writeOptionalString(out, title);
    }
    
    /**
     * Read current object from data stream.
     * @param in is a stream.
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException
    {
        this.company = DataStreams.readOptionalString(in);
        this.title = DataStreams.readOptionalString(in);
    }
    
    /**
     * Add organization info to batch for inserting
     * 
     * @param ops
     * @param rawContactId
     */
    public void addInsertOperations(ArrayList ops, int rawContactId)
    {
        ContentValues values = new ContentValues();
        if (company != null)
        {
            values.put(Organization.COMPANY, company);
        }
        if (title != null)
        {
            values.put(Organization.TITLE, title);
        }
        // Either field alone is enough for an insert; with both null nothing is added.
        if (values.size() > 0)
        {
            values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        }
        if (values.size() > 0)
        {
            // rawContactId is a back-reference index into ops, not a database id.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId).withValues(values).build());
        }
    }
}
