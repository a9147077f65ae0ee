/*
 * Holds the fields of one row in column order and runs each operation over all of them. A record
 * is built field by field from a Cursor, written to or read from a data stream as an int count
 * followed by the fields, restored and inserted into a provider, or turned into ContentValues.
 * length caches the summed field sizes, and -1 means not yet computed.
 */
package com.belsanor.backup.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.contacts.tables.Table;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Контейнер значений запроса (набора полей запроса - query)
 *
 */
public final class DbRecord
{
	private long length = -1l;
	private final ArrayList<DbField> dbFieldList = new ArrayList<DbField>();

	/**
	 * Sums the field lengths on the first call and returns the cached total after that. readFields
	 * sets the cache back to -1, which forces a new sum.
	 */
	public final long computeLength(final TaskProgress progress)
	{
		if (this.length  == -1l)
		{
			this.length = 0;
			for (DbField field : this.dbFieldList)
			{
				if ((progress != null) && progress.isCancelled())
				{
					break;
				}
				this.length += field.getLength();
			}
		}
		return this.length;
	}


	public void addField(final Cursor cursor, final DbFieldInfo fieldInfo)
	{
		final DbField field = new DbField(fieldInfo, cursor);
		this.dbFieldList.add(field);
	}


	public void backupFields(final StorageBackend storage, final String key, final TaskProgress progress) throws IOException
	{
		for (DbField field : this.dbFieldList)
		{
			// Stops before the next field once the task is cancelled. Fields already handled keep
			// their side data in storage.
			if ((progress != null) && progress.isCancelled())
			{
				break;
			}
			field.writeToBackup(storage, key, progress);
		}
	}


	/**
	 * The count written is the full list size even when cancellation stops the loop early, so such
	 * a stream is incomplete. backup does not copy it to storage on cancel. length is rebuilt
	 * here from the fields actually written.
	 */
	public void writeFields(final DataOutputStream dout, final TaskProgress progress) throws IOException
	{
		this.length = 0;

		dout.writeInt(this.dbFieldList.size());
		for (DbField field : this.dbFieldList)
		{
			if ((progress != null) && progress.isCancelled())
			{
				break;
			}
			field.writeTo(dout);
			this.length += field.getLength();
		}
	}


	public void readFields(final DataInputStream din, final BackupInfo info) throws IOException
	{
		// Drops any previous fields before reading. Exactly the stored count of fields is read, so
		// a stream that ends too early fails with an IOException from the data stream.
		this.dbFieldList.clear();
		this.length = -1l;
		final int count = din.readInt();
		for (int index = 0; index < count; index++)
		{
			DbField field = new DbField();
			field.readFrom(din, info);
			this.dbFieldList.add(field);
		}
	}


	/**
	 * Unlike backupFields, this loop does not check for cancellation between fields.
	 */
	public void restoreFields(final StorageBackend storage, final boolean zipEnabled, final String key, final TaskProgress progress) throws IOException
	{
		for (DbField field : this.dbFieldList)
		{
			field.restoreTo(storage, zipEnabled, key, progress);
		}
	}


	public void applyFields()
	{
		for (DbField field : this.dbFieldList)
		{
			field.applyValue();
		}
	}


	/**
	 * Keeps only the fields whose name matches an entry of columnList, ignoring case. For example,
	 * columns {"_ID","name"} keep fields _id and NAME and leave every other field out.
	 */
	public ContentValues valuesForColumns(final String[] columnList)
	{
		final ContentValues cv = new ContentValues();

		for (DbField field : this.dbFieldList)
		{
			final String name = field.getFieldInfo().getName();

			boolean atColumn = false;
			for (String columnName : columnList)
			{
				if (columnName.equalsIgnoreCase(name))
				{
					atColumn = true;
					break;
				}
			}
			if (atColumn) {
				field.fillValues(cv);
			}
		}

		return cv;
	}


	public long getId()
	{
		DbFieldValue fieldValue = null;

		for (DbField field : this.dbFieldList)
		{
			final String name = field.getFieldInfo().getName();
			if (name.equalsIgnoreCase(BaseColumns._ID))
			{
				fieldValue = field.getFieldValue();
				break;
			}
		}

		// Returns -1 when no field is named _id in any letter case. Otherwise the stored value
		// must be a Long.
		return fieldValue == null ? -1l : ((Long)fieldValue.getValue()).longValue();
	}


	public void insertInto(final Uri base, final Table table, ContentResolver cr)
	{
		ContentValues cv;

		// When the table includes ids, every field, _id included, goes into the insert. Otherwise
		// buildValues leaves _id out.
		if (table.isIdIncluded())
		{
			cv = new ContentValues();
			for (DbField field : this.dbFieldList)
			{
				field.fillValues(cv);
			}
		}
		else
		{
			cv = buildValues();
		}
		cr.insert(base, cv);
	}


	/**
	 * Fills the same values as the full loop in insertInto, except the field named _id, compared
	 * ignoring case.
	 */
	private ContentValues buildValues()
	{
		final ContentValues cv = new ContentValues();
		for (DbField field : this.dbFieldList)
		{
			final String name = field.getFieldInfo().getName();
			if (!name.equalsIgnoreCase(BaseColumns._ID))
			{
				field.fillValues(cv);
			}
		}
		return cv;
	}


	@Override
	public String toString()
	{
		return "DbRecord [dbFieldList=" + this.dbFieldList + ", length=" + this.length + "]";
	}

}
