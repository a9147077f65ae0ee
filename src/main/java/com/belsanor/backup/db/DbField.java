/*
 * Holds one column's description together with the value read for it, and passes every per-value
 * operation to the column's ColumnType. Those operations are reading from a Cursor, writing to or
 * reading from a data stream, moving side data to or from storage, and filling ContentValues. A
 * DbField is either built from a Cursor row during backup, or created empty and then filled by
 * readFrom during restore.
 */
package com.belsanor.backup.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.TaskProgress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Контейнер значений (fieldValue) ячеек одной колонки (fieldInfo) таблицы (набор полей запроса - query)
 *
 */
public final class DbField
{
	private DbFieldInfo fieldInfo = null;
	private DbFieldValue fieldValue = null;


	public long getLength()
	{
		// Adds the column name's character count to the value's own length. For example, name
		// "title" with a value of length 20 gives 25. A field with no value counts as 0.
		return this.fieldValue == null ? 0 : this.fieldInfo.getName().length() + this.fieldValue.getLength();
	}


	/**
	 * Leaves both parts null, so readFrom must run before any other method uses the field.
	 */
	public DbField()
	{
		;
	}


	public DbField(final DbFieldInfo fieldInfo, final Cursor cursor)
	{
		this.fieldInfo = fieldInfo;
		// The column type reads the cell at the column's stored index in the cursor's current row.
		this.fieldValue = fieldInfo.getType().readValue(cursor, fieldInfo.getIndex());
	}


	public DbFieldInfo getFieldInfo()
	{
		return this.fieldInfo;
	}


	public DbFieldValue getFieldValue()
	{
		return this.fieldValue;
	}


	public void writeToBackup(final StorageBackend storage, final String key, final TaskProgress progress) throws IOException
	{
		this.fieldInfo.getType().writeToBackup(storage, key, this.fieldValue, progress);
	}


	/**
	 * Writes an int index, a UTF name, the UTF name of the type constant, then the type-specific
	 * value. readFrom reads them back in exactly this order.
	 */
	public void writeTo(final DataOutputStream out) throws IOException
	{
		out.writeInt(this.fieldInfo.getIndex());
		out.writeUTF(this.fieldInfo.getName());
		out.writeUTF(this.fieldInfo.getType().name());
		this.fieldInfo.getType().writeValue(out, this.fieldValue);
	}


	public void readFrom(final DataInputStream in, final BackupInfo info) throws IOException
	{
		final int index = in.readInt();
		final String name = in.readUTF();
		final String typeName = in.readUTF();
		// The stored type name must match a ColumnType constant, or building the info throws.
		this.fieldInfo = new DbFieldInfo(name, index, typeName);
		this.fieldValue = this.fieldInfo.getType().readValue(in, info);
	}


	public void restoreTo(final StorageBackend storage, final boolean zipEnabled, final String key, final TaskProgress progress) throws IOException
	{
		this.fieldInfo.getType().restoreValue(storage, zipEnabled, key, this.fieldValue, progress);
	}


	public void fillValues(final ContentValues cv)
	{
		// The column name is used as the ContentValues key.
		this.fieldInfo.getType().fillValues(cv, this.fieldInfo.getName(), this.fieldValue);
	}


	public void applyValue()
	{
		this.fieldInfo.getType().applyValue(this.fieldValue);
	}


	@Override
	public String toString()
	{
		return "DbField [fieldInfo=" + this.fieldInfo + ", fieldValue=" + this.fieldValue + "]";
	}

}
