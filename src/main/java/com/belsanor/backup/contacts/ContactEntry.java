/*
 * Holds the data rows of one contact for backup and restore. A backup fills an empty instance from
 * the contacts provider with readFromRawContact, then saves it with writeTo. A restore fills an
 * empty instance with readFrom and turns it into provider operations with buildInsertOperations,
 * which recreate the contact as a new raw contact. Single-value kinds (name, note, nickname,
 * photo, group membership) are objects that pick their own rows, while list kinds grow by one
 * entry per matching row. probeProviderAccess is a separate diagnostic that inserts and deletes
 * sample rows and logs each result.
 */
package com.belsanor.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One contact's data rows, grouped by kind. writeTo, readFrom, estimateSize, readFromRawContact
 * and buildInsertOperations all handle the kinds in the same order.
 */
final class ContactEntry {
	/**
	 * Field initializers for the list kinds run before this body. By the end every kind is
	 * non-null and empty, which readFrom and readFromRawContact rely on when they append without
	 * checks.
	 */
	ContactEntry() {
		name = new NameEntry();
		note = new NoteEntry();
		photo = new PhotoEntry();
		groups = new GroupMembership();
		nickname = new Nickname();
	}
	/**
	 * Stream layout, in this order: name, phones, emails, note, addresses, instant messages,
	 * organizations, nickname, photo, websites, groups, events. Each list kind is an int count
	 * followed by its entries, and the other kinds write themselves. readFrom must consume exactly
	 * this sequence, so any change here needs the same change there.
	 */
	public final void writeTo(DataOutputStream out)
			throws IOException {
		// Name leads and has no count; each single kind writes its own fields and reads them back
		// in the same way.
		this.name.write(out);
		// The count comes before the entries: two phones write int 2, then phone one, then phone
		// two.
		out.writeInt(this.phones.entries.size());
		for (PhoneEntry phone : this.phones.entries)
			phone.write(out);
		out.writeInt(this.emails.entries.size());
		for (Email email : this.emails.entries)
			email.writeTo(out);
		this.note.write(out);
		out.writeInt(this.addresses.entries.size());
		for (PostalAddress address : this.addresses.entries)
			address.writeTo(out);
		out.writeInt(this.instantMessages.entries.size());
		for (ImEntry instantMessage : this.instantMessages.entries)
			instantMessage.write(out);
		out.writeInt(this.organizations.entries.size());
		for (OrganizationEntry organization : this.organizations.entries)
			organization.write(out);
		// Nickname and photo come between organizations and websites, the same position from which
		// readFrom reads them.
		this.nickname.write(out);
		this.photo.write(out);
		out.writeInt(this.websites.entries.size());
		for (WebsiteEntry website : this.websites.entries)
			website.write(out);
		// Group membership writes itself and has no count, unlike the lists on either side of it.
		this.groups.write(out);
		out.writeInt(this.events.entries.size());
		for (ContactEvent event : this.events.entries)
			event.writeTo(out);
	}

	/**
	 * Reads the layout written by writeTo. Entries are appended to the existing lists, so this
	 * expects a freshly constructed backup. A count of zero or less reads no entries for that
	 * kind.
	 */
	public final void readFrom(DataInputStream in)
			throws IOException {
		this.name.read(in);
		// Each count is read just before its entries, mirroring writeTo: a stored 2 reads two
		// phones and appends them.
		int count = in.readInt();
		for (int j = 0; j < count; j++) {
			PhoneEntry phone = new PhoneEntry();
			phone.read(in);
			this.phones.entries.add(phone);
		}
		count = in.readInt();
		for (int j = 0; j < count; j++) {
			Email email = new Email();
			email.readFrom(in);
			this.emails.entries.add(email);
		}
		this.note.read(in);
		count = in.readInt();
		for (int j = 0; j < count; j++) {
			PostalAddress address = new PostalAddress();
			address.readFrom(in);
			this.addresses.entries.add(address);
		}
		count = in.readInt();
		for (int j = 0; j < count; j++) {
			ImEntry instantMessage = new ImEntry();
			instantMessage.read(in);
			this.instantMessages.entries.add(instantMessage);
		}
		count = in.readInt();
		for (int j = 0; j < count; j++) {
			OrganizationEntry organization = new OrganizationEntry();
			organization.read(in);
			this.organizations.entries.add(organization);
		}
		this.nickname.read(in);
		this.photo.read(in);
		count = in.readInt();
		for (int j = 0; j < count; j++) {
			WebsiteEntry website = new WebsiteEntry();
			website.read(in);
			this.websites.entries.add(website);
		}
		this.groups.read(in);
		count = in.readInt();
		for (int j = 0; j < count; j++) {
			ContactEvent event = new ContactEvent();
			event.readFrom(in);
			this.events.entries.add(event);
		}
	}

	/**
	 * Sizes are string lengths in chars, not encoded bytes, and null fields add nothing. This is
	 * not the length of the writeTo stream, which also holds an int count before each list kind.
	 */
	public final long estimateSize() {
		this.size += this.name.estimateSize();
		// Each list entry adds its own estimate, so the total grows with the number of rows of
		// that kind.
		for (PhoneEntry phone : this.phones.entries)
			this.size += phone.estimateSize();
		for (Email email : this.emails.entries)
			this.size += email.estimateSize();
		this.size += this.note.estimateSize();
		for (PostalAddress address : this.addresses.entries)
			this.size += address.estimateSize();
		for (ImEntry instantMessage : this.instantMessages.entries)
			this.size += instantMessage.estimateSize();
		for (OrganizationEntry organization : this.organizations.entries)
			this.size += organization.estimateSize();
		this.size += this.nickname.estimateSize();
		this.size += this.photo.estimateSize();
		for (WebsiteEntry website : this.websites.entries)
			this.size += website.estimateSize();
		// group membership is counted as a fixed 4 bytes
		this.size += 4L;
		for (ContactEvent event : this.events.entries)
			this.size += event.estimateSize();
		return this.size;
	}

	/**
	 * Loads all data rows of the given raw contact into the backup.
	 */
	static void readFromRawContact(ContactEntry backup,
			ContentResolver resolver, long rawContactId) {
		// Queries raw_contacts/<rawContactId>/data with all columns, which returns only the data
		// rows of that one raw contact.
		Cursor cursor = resolver.query(
				ContentUris.appendId(ContactsContract.RawContacts.CONTENT_URI.buildUpon(), rawContactId)
						.appendPath("data").build(), null, null, null, null);
		// A null cursor leaves the backup unchanged.
		if (cursor != null) {
			try {
				// Every row is offered to every kind. Name, note, nickname, photo and groups
				// receive the mime type and pick their own rows. Each list kind appends one new
				// entry for every row of its mime type.
				while (cursor.moveToNext()) {
					// Only the mime type column is read here; each kind reads its own columns from
					// the same row.
					String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
					backup.name.readFromCursor(mimeType, cursor);
					// The list checks are separate ifs, but a row has one mime type, so at most
					// one list kind takes it. Two phone rows and one email row give two phones and
					// one email.
					if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						PhoneEntry phone = new PhoneEntry();
						phone.readFromCursor(cursor);
						backup.phones.entries.add(phone);
					}
					if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
						Email email = new Email();
						email.readFromCursor(cursor);
						backup.emails.entries.add(email);
					}
					backup.note.readFromCursor(mimeType, cursor);
					if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
						PostalAddress address = new PostalAddress();
						address.readFromCursor(cursor);
						backup.addresses.entries.add(address);
					}
					if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
						ImEntry instantMessage = new ImEntry();
						instantMessage.readFromCursor(cursor);
						backup.instantMessages.entries.add(instantMessage);
					}
					if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
						OrganizationEntry organization = new OrganizationEntry();
						organization.readFromCursor(cursor);
						backup.organizations.entries.add(organization);
					}
					backup.nickname.readFromCursor(mimeType, cursor);
					backup.photo.readFromCursor(mimeType, cursor);
					if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
						WebsiteEntry website = new WebsiteEntry();
						website.readFromCursor(cursor);
						backup.websites.entries.add(website);
					}
					backup.groups.readFromCursor(mimeType, cursor);
					if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
						ContactEvent event = new ContactEvent();
						event.readFromCursor(cursor);
						backup.events.entries.add(event);
					}
				}
			} finally {
				// Runs even if a kind throws while reading a row, so the cursor is not left open.
				cursor.close();
			}
		}
	}

	/**
	 * Builds one batch that recreates this contact. The raw contact insert must stay first,
	 * because every data insert takes its raw_contact_id by back-reference to rawContactIndex. A null
	 * account type and name create the raw contact without an account. Kinds are added in the same
	 * order as in writeTo.
	 */
	final ArrayList buildInsertOperations() {
		// Raw type; every element added here is a ContentProviderOperation.
		ArrayList operations = new ArrayList();
		// index of the raw contact insert, referenced by all data rows
		int rawContactIndex = operations.size();
		operations
				.add(ContentProviderOperation
						.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue("account_type", null)
						.withValue("account_name", null).build());
		// Each kind appends its inserts after the raw contact and is given the index, so its rows
		// point back at that insert.
		this.name.addInsertOperations(operations, rawContactIndex);
		this.phones.addInsertOperations(operations, rawContactIndex);
		this.emails.addInsertOperations(operations, rawContactIndex);
		this.note.addInsertOperations(operations, rawContactIndex);
		this.addresses.addInsertOperations(operations, rawContactIndex);
		this.instantMessages.addInsertOperations(operations, rawContactIndex);
		this.organizations.addInsertOperations(operations, rawContactIndex);
		this.nickname.addInsertOperations(operations, rawContactIndex);
		this.photo.addInsertOperations(operations, rawContactIndex);
		this.websites.addInsertOperations(operations, rawContactIndex);
		this.groups.addInsertOperations(operations, rawContactIndex);
		this.events.addInsertOperations(operations, rawContactIndex);
		return operations;
	}

	/**
	 * Probes whether the contacts provider accepts sync-adapter inserts and
	 * deletes of a raw contact and of each data kind, writing the results to
	 * the log.
	 */
	static void probeProviderAccess(StringBuilder log,
			ContentResolver resolver) {
		// With CALLER_IS_SYNCADAPTER set to true, the provider treats these calls as coming from a
		// sync adapter. For raw contacts this means a delete removes the row instead of only
		// flagging it deleted.
		Uri rawUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		log.append(rawUri).append("\n");
		// Declared outside the try so that finally can close whichever cursor is open when the
		// probe stops.
		Cursor cursor = null;
		try {
			// This first query only checks that raw contacts can be read, and its column names are
			// logged.
			cursor = resolver.query(rawUri, null, null, null, null);
			if (cursor == null) {
				log.append("query[raw]: null\n");
			} else {
				log.append("query[raw]: ").append(Arrays.toString(cursor.getColumnNames()))
						.append("\n");
				// Both account columns are null, matching the raw contacts without an account that
				// buildInsertOperations creates.
				ContentValues rawValues = new ContentValues();
				rawValues.putNull("account_type");
				rawValues.putNull("account_name");
				// Inserts a real raw contact with no account. The sample data rows below are
				// attached to it, and it is deleted after the last of them.
				Uri rawContactUri = resolver.insert(rawUri, rawValues);
				if (rawContactUri == null) {
					log.append("insert[raw]: null\n");
				} else {
					log.append("insert[raw]: ").append(rawContactUri.toString()).append("\n\n");
					// parseId takes the last path segment: a returned URI ending in /42 gives id
					// 42, which every sample row then references.
					long rawContactId = ContentUris.parseId(rawContactUri);
					// Carries the same sync-adapter flag, so the data inserts and deletes below
					// are made as a sync adapter too.
					Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon()
							.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
					log.append("query[data]: ").append(dataUri.toString()).append("\n");
					// The cursor variable is reused for the data query, so the raw-contacts cursor
					// is closed here first. The finally block closes whichever cursor is current.
					cursor.close();
					cursor = resolver.query(dataUri, null, null, null, null);
					if (cursor != null) {
						log.append(Arrays.toString(cursor.getColumnNames())).append("\n");
					} else {
						log.append("query[data]: null\n");
					}
					log.append("\n");

					// One sample row for each data kind, using the same data columns the backup
					// classes read and write. Only the name row carries text, and the others use
					// empty strings.
					List<ContentValues> rows = new ArrayList<>();

					// In a structured-name row, data1 is the display name and data2 the given
					// name. data3 to data9 are the family name, prefix, middle name, suffix and
					// the three phonetic parts.
					ContentValues nameValues = new ContentValues();
					nameValues.put("raw_contact_id", rawContactId);
					nameValues.put("mimetype", "vnd.android.cursor.item/name");
					nameValues.put("data1", "Test Contact");
					nameValues.put("data2", "Test Contact");
					nameValues.put("data3", "");
					nameValues.put("data4", "");
					nameValues.put("data5", "");
					nameValues.put("data6", "");
					nameValues.put("data7", "");
					nameValues.put("data8", "");
					nameValues.put("data9", "");
					rows.add(nameValues);

					// In a phone row, data1 is the number and data2 its type.
					ContentValues phoneValues = new ContentValues();
					phoneValues.put("raw_contact_id", rawContactId);
					phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
					phoneValues.put("data1", "");
					phoneValues.put("data2", "");
					rows.add(phoneValues);

					// In an email row, data1 is the address and data2 its type.
					ContentValues emailValues = new ContentValues();
					emailValues.put("raw_contact_id", rawContactId);
					emailValues.put("mimetype", "vnd.android.cursor.item/email_v2");
					emailValues.put("data1", "");
					emailValues.put("data2", "");
					rows.add(emailValues);

					ContentValues noteValues = new ContentValues();
					noteValues.put("raw_contact_id", rawContactId);
					noteValues.put("mimetype", "vnd.android.cursor.item/note");
					noteValues.put("data1", "");
					rows.add(noteValues);

					// Postal columns: data5 PO box, data4 street, data7 city, data8 region, data9
					// postcode, data10 country, data2 type.
					ContentValues addressValues = new ContentValues();
					addressValues.put("raw_contact_id", rawContactId);
					addressValues.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
					addressValues.put("data5", "");
					addressValues.put("data4", "");
					addressValues.put("data7", "");
					addressValues.put("data8", "");
					addressValues.put("data9", "");
					addressValues.put("data10", "");
					addressValues.put("data2", "");
					rows.add(addressValues);

					// In an IM row, data1 is the handle, data5 the protocol and data6 the custom
					// protocol name.
					ContentValues imValues = new ContentValues();
					imValues.put("raw_contact_id", rawContactId);
					imValues.put("mimetype", "vnd.android.cursor.item/im");
					imValues.put("data1", "");
					imValues.put("data5", "");
					imValues.put("data6", "");
					rows.add(imValues);

					// In an organization row, data1 is the company and data4 the job title.
					ContentValues organizationValues = new ContentValues();
					organizationValues.put("raw_contact_id", rawContactId);
					organizationValues.put("mimetype", "vnd.android.cursor.item/organization");
					organizationValues.put("data1", "");
					organizationValues.put("data4", "");
					rows.add(organizationValues);

					ContentValues nicknameValues = new ContentValues();
					nicknameValues.put("raw_contact_id", rawContactId);
					nicknameValues.put("mimetype", "vnd.android.cursor.item/nickname");
					nicknameValues.put("data1", "");
					rows.add(nicknameValues);

					// data15 is the photo blob column; an empty string is sent where image bytes
					// would go.
					ContentValues photoValues = new ContentValues();
					photoValues.put("raw_contact_id", rawContactId);
					photoValues.put("mimetype", "vnd.android.cursor.item/photo");
					photoValues.put("data15", "");
					rows.add(photoValues);

					ContentValues websiteValues = new ContentValues();
					websiteValues.put("raw_contact_id", rawContactId);
					websiteValues.put("mimetype", "vnd.android.cursor.item/website");
					websiteValues.put("data1", "");
					rows.add(websiteValues);

					// In a membership row, data1 is the group's row id.
					ContentValues groupValues = new ContentValues();
					groupValues.put("raw_contact_id", rawContactId);
					groupValues.put("mimetype", "vnd.android.cursor.item/group_membership");
					groupValues.put("data1", "");
					rows.add(groupValues);

					// In an event row, data1 is the date and data2 its type.
					ContentValues eventValues = new ContentValues();
					eventValues.put("raw_contact_id", rawContactId);
					eventValues.put("mimetype", "vnd.android.cursor.item/contact_event");
					eventValues.put("data2", "");
					eventValues.put("data1", "");
					rows.add(eventValues);

					// Each row the provider accepts is deleted at once and the delete count is
					// logged. For a rejected row (null URI), its values are logged instead. The
					// loop goes on in either case.
					for (ContentValues row : rows) {
						// Read back from the row itself so that each log line names its kind.
						String mimeType = row.getAsString("mimetype");
						Uri rowUri = resolver.insert(dataUri, row);
						if (rowUri != null) {
							log.append("insert[data:").append(mimeType).append("]: ")
									.append(rowUri.toString()).append("\n");
							// Deleting right away keeps at most one sample data row on the raw
							// contact at any time.
							int deleted = resolver.delete(rowUri, null, null);
							log.append("delete[data:").append(mimeType).append("]: ").append(deleted)
									.append("\n");
						} else {
							log.append("insert[data:").append(mimeType).append("]: null\n");
							log.append(row).append("\n");
						}
						log.append("\n");
					}
					// Removes the raw contact only after every data row has been tried.
					int deleted = resolver.delete(rawContactUri, null, null);
					log.append("delete[raw]: ").append(deleted).append("\n");
				}
			}
		} catch (Exception e) {
			// Any exception ends the probe at the step that threw. It is logged here and not
			// passed on.
			log.append("Exception: ").append(e).append("\n");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Two newlines close each run, so repeated probes stay separate in one log.
		log.append("\n\n");
	}

	/**
	 * The list kinds hold any number of rows. Name, note, photo, groups and nickname are single
	 * objects built in the constructor.
	 */
	final PhoneList phones = new PhoneList();
	final Emails emails = new Emails();
	final PostalAddresses addresses = new PostalAddresses();
	final ContactEvents events = new ContactEvents();
	final WebsiteList websites = new WebsiteList();
	final ImList instantMessages = new ImList();
	final OrganizationList organizations = new OrganizationList();
	/**
	 * Set in the constructor and never null afterwards; the read methods call these without
	 * checks.
	 */
	final NameEntry name;
	final NoteEntry note;
	final PhotoEntry photo;
	final GroupMembership groups;
	final Nickname nickname;
	/**
	 * estimateSize adds to this total and returns it; a new instance starts at 0.
	 */
	private long size;
}
