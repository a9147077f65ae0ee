/*
 * Holds one email row of a contact, an address and a type, read from a contacts-data cursor or a
 * binary stream and written back out as a stream record or a provider insert operation. The stream
 * layout is address then type, so writeTo and readFrom must change together.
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

final class Email {
	private String address = null, type = null;

	/**
	 * Sum of character counts with nulls counting 0: a 12-character address and a null type give
	 * 12.
	 */
	public final long estimateSize() {
		long size = 0;
		size += (this.address == null ? 0 : this.address.length())
				+ (this.type == null ? 0 : this.type.length());
		return size;
	}

	public final void readFromCursor(Cursor cursor) {
		this.address = cursor.getString(cursor
				.getColumnIndex("data1"));
		this.type = cursor.getString(cursor
				.getColumnIndex("data2"));
	}

	public final void writeTo(DataOutputStream out)
			throws IOException {
		DataStreams
				.writeOptionalString(out, this.address);
		DataStreams.writeOptionalString(out, this.type);
	}

	public final void readFrom(DataInputStream in)
			throws IOException {
		this.address = DataStreams
				.readOptionalString(in);
		this.type = DataStreams.readOptionalString(in);
	}

	/**
	 * rawContactIndex is the position in operations of the raw-contact insert, whose new id the
	 * back reference puts into raw_contact_id when the batch runs, so that insert must come
	 * earlier in the list.
	 */
	public final void addInsertOperations(
			ArrayList<ContentProviderOperation> operations, int rawContactIndex) {
		ContentValues values = new ContentValues();
		if (this.address != null)
			values.put("data1", this.address);
		if (this.type != null)
			values.put("data2", this.type);
		if (values.size() > 0)
			values.put(
					"mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		if (values.size() > 0)
			operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							"raw_contact_id", rawContactIndex)
					.withValues(values).build());
	}
}
