/*
 * Holds one structured postal address of a contact as seven optional string parts, moving it
 * between a contacts-data cursor row, a binary stream record and a provider insert operation. Each
 * field uses the same data column when the cursor is read and when the insert is built, so a
 * restored address lands in the columns it came from.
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

final class PostalAddress {
	private String poBox = null, street = null, city = null, region = null,
			postcode = null, country = null, type = null;

	/**
	 * Total of the seven parts' character counts, with nulls counting 0: a street of 10, a city of
	 * 6 and nothing else give 16.
	 */
	public final long estimateSize() {
		long size = 0;
		size += (this.poBox == null ? 0 : this.poBox.length())
				+ (this.street == null ? 0 : this.street.length())
				+ (this.city == null ? 0 : this.city.length())
				+ (this.region == null ? 0 : this.region.length())
				+ (this.postcode == null ? 0 : this.postcode.length())
				+ (this.country == null ? 0 : this.country.length())
				+ (this.type == null ? 0 : this.type.length());
		return size;
	}

	/**
	 * The cursor must already sit on a row of the postal kind; each field takes the column of the
	 * same number that addInsertOperations writes it to.
	 */
	public final void readFromCursor(Cursor cursor) {
		this.poBox = cursor.getString(cursor
				.getColumnIndex("data5"));
		this.street = cursor.getString(cursor
				.getColumnIndex("data4"));
		this.city = cursor.getString(cursor
				.getColumnIndex("data7"));
		this.region = cursor.getString(cursor
				.getColumnIndex("data8"));
		this.postcode = cursor.getString(cursor
				.getColumnIndex("data9"));
		this.country = cursor.getString(cursor
				.getColumnIndex("data10"));
		this.type = cursor.getString(cursor
				.getColumnIndex("data2"));
	}

	/**
	 * Writes the seven parts in a fixed order with no field names, so readFrom must read them in
	 * the very same order or values shift into the wrong fields.
	 */
	public final void writeTo(DataOutputStream out)
			throws IOException {
		DataStreams.writeOptionalString(out, this.poBox);
		DataStreams.writeOptionalString(out, this.street);
		DataStreams.writeOptionalString(out, this.city);
		DataStreams.writeOptionalString(out, this.region);
		DataStreams.writeOptionalString(out, this.postcode);
		DataStreams.writeOptionalString(out, this.country);
		DataStreams.writeOptionalString(out, this.type);
	}

	public final void readFrom(DataInputStream in)
			throws IOException {
		this.poBox = DataStreams.readOptionalString(in);
		this.street = DataStreams.readOptionalString(in);
		this.city = DataStreams.readOptionalString(in);
		this.region = DataStreams.readOptionalString(in);
		this.postcode = DataStreams.readOptionalString(in);
		this.country = DataStreams.readOptionalString(in);
		this.type = DataStreams.readOptionalString(in);
	}

	public final void addInsertOperations(
			ArrayList<ContentProviderOperation> operations, int rawContactIndex) {
		ContentValues values = new ContentValues();
		if (this.poBox != null)
			values.put("data5", this.poBox);
		if (this.street != null)
			values.put("data4", this.street);
		if (this.city != null)
			values.put("data7", this.city);
		if (this.region != null)
			values.put("data8", this.region);
		if (this.postcode != null)
			values.put("data9", this.postcode);
		if (this.country != null)
			values.put("data10", this.country);
		if (this.type != null)
			values.put("data2", this.type);
		// The mimetype goes in only when at least one part is set, so an address with all parts
		// null yields no insert.
		if (values.size() > 0)
			values.put(
					"mimetype",
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		if (values.size() > 0)
			operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							"raw_contact_id", rawContactIndex)
					.withValues(values).build());
	}
}
