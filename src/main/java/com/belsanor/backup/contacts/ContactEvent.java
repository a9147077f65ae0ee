/*
 * Carries one contact event, a type and a date string, between a contacts-data cursor row, a
 * binary stream record and a provider insert. writeTo and readFrom use the same field order, type
 * then date, and must change together.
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

final class ContactEvent {
	private String type = null, date = null;

	/**
	 * Counts characters, not bytes: a type of length 1 and a date of length 10 give 11, and a null
	 * field adds 0.
	 */
	public final long estimateSize() {
		long size = 0;
		size += (this.type == null ? 0 : this.type.length())
				+ (this.date == null ? 0 : this.date.length());
		return size;
	}

	public final void readFromCursor(Cursor cursor) {
		this.type = cursor.getString(cursor
				.getColumnIndex("data2"));
		this.date = cursor.getString(cursor
				.getColumnIndex("data1"));
	}

	public final void writeTo(DataOutputStream out)
			throws IOException {
		DataStreams.writeOptionalString(out, this.type);
		DataStreams.writeOptionalString(out, this.date);
	}

	public final void readFrom(DataInputStream in)
			throws IOException {
		this.type = DataStreams.readOptionalString(in);
		this.date = DataStreams.readOptionalString(in);
	}

	public final void addInsertOperations(
			ArrayList<ContentProviderOperation> operations, int rawContactIndex) {
		ContentValues values = new ContentValues();
		if (this.type != null)
			values.put("data2", this.type);
		if (this.date != null)
			values.put("data1", this.date);
		// The mimetype is added only when a field is set, so an event with both fields null adds
		// no operation at all.
		if (values.size() > 0)
			values.put(
					"mimetype", "vnd.android.cursor.item/contact_event");
		// The back reference fills raw_contact_id with the id made by the operation at
		// rawContactIndex.
		if (values.size() > 0)
			operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							"raw_contact_id", rawContactIndex)
					.withValues(values).build());
	}
}
