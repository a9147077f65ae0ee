/*
 * Backs up the device's raw contacts into one stream named "contacts" and restores them from it.
 * backup queries every raw contact not marked deleted, reads each into a ContactEntry, writes a
 * count followed by the entries to a cache file, and hands that file to the StorageBackend.
 * restore reads the whole stream into memory first, then removes every raw contact and inserts the
 * saved ones, one batch per contact. countItems and calculateSize cache their results in fields,
 * where -1 means not yet known.
 */
package com.belsanor.backup.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.util.FileUtils;

public class ContactsEntity extends BaseEntity {

	private static final String TAG = ContactsEntity.class.getSimpleName();
	private final ContentResolver resolver;
	/**
	 * Stays -1 until calculateSize runs. backup and restore also add each handled contact's
	 * estimateSize to it, so once it is set its value depends on which of these calls have run.
	 */
	private long totalLength = -1L;
	private int cachedCount = -1;

	protected ContactsEntity(Context context) {
		super(context, EntityType.CONTACTS);
		resolver = context.getContentResolver();
	}

	@Override
	public final boolean hasItems(TransportType type) {
		// The transport type plays no part. Contacts count as present whenever the resolver
		// reports a MIME type for the raw contacts URI, even when that table holds no rows.
		return resolver.getType(RawContacts.CONTENT_URI) != null;
	}

	@Override
	public final int countItems() {
		// A null cursor leaves the cache at -1, so the next call queries again. A real count, even
		// 0, is kept for the life of the object.
		if (cachedCount == -1) {
			Cursor cursor = null;
			try {
				// No selection is given, so rows marked deleted are counted too, unlike the rows
				// the backup query returns.
				cursor = resolver.query(RawContacts.CONTENT_URI, null, null,
						null, null);
				cachedCount = cursor != null ? cursor.getCount() : -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return cachedCount;
	}

	@Override
	public final long calculateSize(TaskProgress progress) {
		// Setting 0 before the loop means a cancelled pass still caches its partial sum, and later
		// calls return that sum without querying again.
		if (totalLength == -1L) {
			totalLength = 0L;
			Cursor contactCursor = resolver.query(RawContacts.CONTENT_URI, null, null, null, null);
			if (contactCursor != null) {
				try {
					while (contactCursor.moveToNext()) {
						if (progress != null && progress.isCancelled()) {
							break;
						}
						long id = contactCursor.getLong(contactCursor.getColumnIndex(BaseColumns._ID));
						ContactEntry backup = new ContactEntry();
						// Each size comes from reading the whole contact, so this pass costs as
						// much reading as backup does, just without the writes.
						ContactEntry.readFromRawContact(backup, resolver, id);
						totalLength += backup.estimateSize();
					}
				} finally {
					contactCursor.close();
				}
			}
		}
		return totalLength;
	}

	@Override
	public final void backup(final StorageBackend backend, boolean compress, String password, final TaskProgress progress) {
		File cacheFile = null;

		DataOutputStream dos = null;
		FileOutputStream fos = null;
		try {
			// The entries are staged in a local file because the backend copies from a path, not
			// from a stream.
			cacheFile = FileUtils.createCacheFile(null);
			
			// Raw contacts that the provider has only marked deleted are left out of the backup.
			Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " <> 1", null, null);
			if (cursor != null) {
				boolean cancelled = false;
				try {
					fos = new FileOutputStream(cacheFile);
					dos = new DataOutputStream(fos);
					// The count is written first and taken before the loop, so restore reads
					// exactly this many entries back. A cancelled run never uploads a file holding
					// fewer entries, because that file is deleted.
					dos.writeInt(cursor.getCount());
					while (cursor.moveToNext()) {
						if (progress != null && progress.isCancelled()) {
							cancelled = true;
							break;
						}

						long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
						ContactEntry contact = new ContactEntry();
						ContactEntry.readFromRawContact(contact, resolver, id);

						contact.writeTo(dos);

						// Checked again after the write, so a cancel that arrives while a large
						// contact is being read stops the loop before the next contact starts.
						if (progress != null && progress.isCancelled()) {
							cancelled = true;
							break;
						}
						totalLength += contact.estimateSize();
					}
				} finally {
					cursor.close();
				}
				// Cancelled after a contact was written: the file is not uploaded
				if (cancelled) {
					dos.close();
					if (cacheFile != null && cacheFile.exists()) {
						if (!cacheFile.delete())
							Log.e("com.belsanor.backup", TAG + ".backup: can't delete file " + cacheFile);
					}
					if (progress != null) {
						progress.setSuccess(false);
					}
					return;
				}
			} else {
				// With no cursor nothing is written, and the backend is still given the cache
				// file's path.
				dos = null;
			}

			if (dos != null) {
				// Closing flushes the DataOutputStream before the backend reads the file.
				dos.close();
			}
			
			// compress and password are passed through unchanged, and restore must pass the same
			// values to read the stream back.
			backend.copyTo(cacheFile.getAbsolutePath(), "contacts", compress, password, progress);

			if (cacheFile != null && cacheFile.exists()) {
				if (!cacheFile.delete())
					Log.e("com.belsanor.backup", TAG + ".backup: can't delete file " + cacheFile);
			}
	
			if (progress != null) {
				progress.setSuccess(true);
			}
		} catch (Exception e) {
			// Closing dos also closes the fos beneath it, so fos is closed directly only when dos
			// was never built.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e1) {
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
			Log.e("com.belsanor.backup", e.getMessage(), e);

			if (cacheFile != null && cacheFile.exists()) {
				if (!cacheFile.delete())
					Log.e("com.belsanor.backup", TAG + ".backup: can't delete file " + cacheFile);
			}
			if (progress != null) {
				progress.setSuccess(false);
			}
		} catch (Error e) {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e1) {
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
			if (cacheFile != null && cacheFile.exists()) {
				if (!cacheFile.delete())
					Log.e("com.belsanor.backup", TAG + ".backup: can't delete file " + cacheFile);
			}
			if (progress != null) {
				progress.setSuccess(false);
			}
			throw e;
		}
	}

	@Override
	public final void restore(StorageBackend backend, boolean compress, String password, TaskProgress progress, BackupInfo info) {
		DataInputStream dis = null;
		InputStream is = null;

		try {
			is = backend.openInput(compress, password, "contacts");

			dis = new DataInputStream(is);

			// Example: a stream written from 3 contacts starts with 3, so exactly three readFrom
			// calls follow before the end-of-stream check.
			int total = dis.readInt();

			// The whole backup is read before any contact is deleted, so a backup that cannot be
			// read (wrong password, missing file) leaves the phone's contacts in place.
			ArrayList contacts = new ArrayList();
			for (int i = 0; i < total; i++) {
				ContactEntry backup = new ContactEntry();
				backup.readFrom(dis);
				contacts.add(backup);
			}
			// A wrong password decrypts to garbage that may still parse: only a backup read to its
			// very end (where the cipher checks its padding) is whole.
			if (dis.read() != -1) {
				throw new IOException("contacts: data after the last contact");
			}

			dis.close();
			dis = null;

			// A null selection removes every raw contact. With the sync-adapter flag set, the
			// provider removes the rows outright instead of only marking them deleted.
			resolver.delete(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
							null, null);

			for (Object contact : contacts) {
				ContactEntry backup = (ContactEntry) contact;

				ArrayList ops = backup.buildInsertOperations();
				// Each contact is its own batch, so a failure part way through leaves the contacts
				// inserted so far on the device.
				resolver.applyBatch(ContactsContract.AUTHORITY, ops);

				if (progress != null) {
					progress.addProgress(backup.estimateSize());

					// A cancel stops after the current contact has been inserted and still reports
					// success, so the remaining contacts are not restored.
					if (progress.isCancelled()) {
						progress.setSuccess(true);
						return;
					}
				}
				totalLength += backup.estimateSize();
			}

			if (progress != null) {
				progress.setSuccess(true);
			}

		} catch (Exception e) {
			// Exceptions end with false and are not rethrown. A failure before the delete leaves
			// the existing contacts untouched.
			try {
				if (dis != null) {
					dis.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
			}

			if (progress != null) {
				progress.setSuccess(false);
			}

		} catch (Error e) {
			try {
				if (dis != null) {
					dis.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
			}

			if (progress != null) {
				progress.setSuccess(false);
			}
			throw e;
		}
	}

	/**
	 * Appends to sb what ContactEntry's probe of the provider finds. It needs only a resolver, not
	 * an entity instance.
	 */
	public static void describe(StringBuilder sb, ContentResolver resolver) {
		ContactEntry.probeProviderAccess(sb, resolver);
	}
}
