/*
 * Backs up and restores the rows a Query selects from a content provider. backup loads the rows
 * into DbRecords and lets each field move its side data to storage. It then writes all records to
 * a cache file as an int count followed by the records, and copies that file to storage under a
 * name built from the query URI. restoreRecords reads the same layout back into records, which
 * deleteAndRestore or replaceRecords then push into the provider. columns, totalLength and
 * rowCount are filled once and kept, while restoreRecords replaces records on each call.
 */
package com.belsanor.backup.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.contacts.tables.Query;
import com.belsanor.backup.contacts.tables.Table;
import com.belsanor.backup.types.ColumnType;
import com.belsanor.backup.util.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import jcifs.util.transport.TransportException;

/**
 * Бекапер данных связанного ContentProvider
 *
 */
public class TableBackup
{
	private static final String TAG = TableBackup.class.getSimpleName();
	
	/**
	 * Загрузчик данных
	 */
	private final Query query;
	/**
	 * Резолвер контента
	 */
	private final ContentResolver resolver;
	/**
	 * Настройки импорта
	 */
	private final Table options;


	/**
	 * Размер данных
	 */
	private long totalLength = -1;
	/**
	 * Число записей таблицы
	 */
	private int rowCount = -1;
	/**
	 * Набор полей запроса
	 */
	private ArrayList<DbRecord> records = null;
	/**
	 * Список колонок запроса
	 */
	private ArrayList<DbFieldInfo> columns = null;

	public final ArrayList getRecords() {
		return this.records;
	}

	public TableBackup(final ContentResolver resolver, final Table table)
	{
		this.query = table.getQuery();
		this.resolver = resolver;
		this.options = table;
	}

	
	/**
	 * Выборка записей связанного ContentProvider
	 * + запись в файл в кэше с последующим копированием в хранилище
	 */
	public final void backup(final StorageBackend destination, final boolean zipEnabled, final String key, final TaskProgress progress) throws IOException
	{
		// The storage name comes from the same method restoreRecords uses, so a restore looks for
		// the same entry.
		final String name = getBackupName();
		File file = null;
		boolean success = false;
		String errorMessage = "";
		
		try
		{
			// массив записей запроса
			final ArrayList<DbRecord> list = loadRecords(progress);
			// The IOException thrown here is caught below and rethrown with the connection error
			// text in front of its message.
			if (list == null)
			{
				throw new IOException(BackupApplication.getResourceString(R.string.dbtable_can_not_query_data));
			}
			// The side data of every record goes to storage before the record file is built.
			for (DbRecord record : list) 
			{
				record.backupFields(destination, key, progress);
			}
			
			file = FileUtils.createCacheFile(null);	// кэш-файл
			
            DataOutputStream dout = null;
            FileOutputStream out = null;

            try
            {
    			out = new FileOutputStream(file);

                dout = new DataOutputStream(out);
                // The record count comes first, and restoreRecords reads it to know how many
                // records follow.
                dout.writeInt(list.size());

				for (DbRecord record : list)
				{
					record.writeFields(dout, progress);
					// On cancel the method returns with success set, so nothing is copied and no
					// exception is thrown. The finally blocks still close the stream and delete
					// the cache file.
					if ((progress != null) && progress.isCancelled())
					{
						// при отмене копирование в хранилище не выполняется
						success = true;
						return;
					}
				}
            }
            finally
            {
                if (dout != null) {
                	// Closing the DataOutputStream also closes the FileOutputStream under it. The
                	// file stream is closed directly only when wrapping it failed.
                	dout.close();
                } else if (out != null) {
                	out.close();
                }
            }
            
			// Runs only after the streams are closed, so the complete file is on disk when it is
			// copied.
			destination.copyTo(file.getAbsolutePath(), name, zipEnabled, key, progress);
			return;
		}
		catch (Exception e) {
			// A TransportException contributes no message of its own to the final error text. Any
			// other exception contributes its message.
			if (e instanceof TransportException) {
				errorMessage = "";
			} else {
				errorMessage = e.getMessage();
			}
			Log.e("com.belsanor.backup", e.getMessage(), e);
		}
		finally
		{
			// The cache file is removed on every path: success, cancel or failure. A failed delete
			// is only logged.
			if ((file != null) && file.exists() && (!file.delete())) 
			{
				Log.e("com.belsanor.backup", TAG+".backup: can't delete file "+file);
			}
		}
		
		// Reached only after a caught exception, because both normal endings return earlier. For
		// example, a message "timeout" becomes the connection error text followed by ": timeout".
		if (!success) {
			errorMessage = BackupApplication.getResourceString(R.string.backup_unknown_connection_error) + ": " + errorMessage;
			throw new IOException(errorMessage);
		}
	}

	
	/**
	 * Последовательное удаление данных (связанного ContentProvider) c последующим восстановлением
	 */
	public final boolean deleteAndRestore(final StorageBackend source, final boolean zipEnabled, final String key, final TaskProgress progress, final BackupInfo info) throws IOException
	{
		boolean success = true;
		
		// Every stored record is read first, so a read failure throws before the provider is
		// touched.
		restoreRecords(source, zipEnabled, key, progress, info);
		// A cancel while reading leaves the provider untouched
		if ((progress != null) && progress.isCancelled())
		{
			return false;
		}

		// Only syncable tables have the rows matching the query's selection deleted before the
		// insert. Other tables get the stored rows added next to the existing ones.
		if (this.options.isSyncable())
		{
            try
            {
            	this.resolver.delete(query.uri, query.selection, query.selectionArgs);
            }
            catch (Exception e)
            {
            	Log.e("com.belsanor.backup", e.getMessage(), e);
            	// A failed delete stops the restore before any record is inserted.
            	return false;
            }
		}
		for (DbRecord record : this.records)
		{
			if ((progress != null) && progress.isCancelled())
			{
				break;
			}
			try
			{
				// For each record: side data from storage first, then the provider insert, then
				// each field's applyValue. A failure marks the result false and skips that
				// record's progress step, but the loop goes on.
				record.restoreFields(source, zipEnabled, key, progress);

				record.insertInto(this.query.uri, this.options, this.resolver);

				record.applyFields();
			}
			catch (Exception e)
			{
				Log.e("com.belsanor.backup", e.getMessage(), e);
				success = false;
				continue;
			}
			if (progress != null)
			{
				// computeLength returns the value cached when restoreRecords counted this record.
				progress.addProgress(record.computeLength(progress));
			}
		}
		return success;
	}
	

	/**
	 * Обновление набора данных (на уровне java)
	 */
	public final boolean replaceRecords(final StorageBackend source, final boolean zipEnabled, final String key, final TaskProgress progress, final BackupInfo info) throws IOException
	{
		boolean success = false;
		
        restoreRecords(source, zipEnabled, key, progress, info);
        
        if ((progress == null) || (!progress.isCancelled()))
        {
			// Sorting makes the values array follow ascending _id order.
			Collections.sort(this.records, new RecordComparator(this));

			final Uri baseUri = this.query.uri;
			final ContentValues[] values = new ContentValues[this.records.size()];

			for (int index = 0; index < values.length; index++)
			{
				final DbRecord record = this.records.get(index);
				record.restoreFields(source, zipEnabled, key, progress);
				String[] columnList = this.options.getColumnNames();
				values[index] = record.valuesForColumns(columnList);
			}

			// Each row's own URI is deleted before the bulk insert, so the insert does not meet
			// rows with the same id. For example, id 42 gives the base URI with 42 appended, so
			// every value set needs an _id.
			for (int index = 0; index < values.length; index++)
			{
				final Uri recordUri = ContentUris.withAppendedId(baseUri, values[index].getAsLong("_id"));
				this.resolver.delete(recordUri, null, null);
			}
			
			// All rows go in with a single bulkInsert, after every delete has run.
			this.resolver.bulkInsert(baseUri, values);

			success = true;
        }

		return success;
	}
	

	/**
	 * Загрузка записей из хранилища
	 */
	public final boolean restoreRecords(final StorageBackend source, final boolean zipEnabled, final String key, final TaskProgress progress, final BackupInfo info) throws IOException
	{
		boolean success = false;
		final String name = getBackupName();

		InputStream in = null;
		DataInputStream din = null;
		
		try
		{
			// records is replaced before the input is opened, so a failed open leaves an empty
			// list rather than the previous records.
			this.records = new ArrayList<DbRecord>();

			in = source.openInput(zipEnabled, key, name);
			din = new DataInputStream(in);

			// Reads the count first, then the records, matching the layout backup writes.
			final int count = din.readInt();
			for (int index = 0; index < count; index++)
			{
                final DbRecord record = new DbRecord();
                record.readFields(din, info);
                this.records.add(record);

                if (progress != null)
                {
                    // On cancel, the records read so far stay in records, and the method still
                    // returns true.
                    progress.addProgress(record.computeLength(progress));
                    if (progress.isCancelled()) {
                    	break;
                    }
                }
			}

			// Read errors propagate as exceptions once the finally has closed the streams, so a
			// normal return is always true.
			success = true;
		}
        finally
        {
            if (din != null) {
            	din.close();
            }
        	if (in != null) {
            	in.close();
            }
        }
		
		return success;
	}
	

	public final long getLength(final TaskProgress progress)
	{
		if (this.totalLength == -1l)
		{
			this.totalLength = 0;

			// When records is already set by loadRecords or restoreRecords, those records are
			// summed without running the query.
			if (this.records == null)
			{
				loadRecords(progress);
			}
			for (DbRecord record : this.records)
			{
				if ((progress != null) && progress.isCancelled())
				{
					break;
				}
				this.totalLength += record.computeLength(progress);
			}
		}
		return this.totalLength;
	}


	public final int getRowCount()
	{
		// Counts rows with a query of its own and caches the count. A failing query or a null
		// cursor counts as 0, and that 0 is cached as well.
		if (this.rowCount == -1)
		{
			Cursor cursor = null;

			try
			{
				cursor = this.query.runQuery(this.resolver);
				this.rowCount = cursor != null ? cursor.getCount() : 0;
			}
			catch (Exception e)
			{
				this.rowCount = 0;
			}
			finally
			{
				if (cursor != null) cursor.close();
			}
		}
		return this.rowCount;
	}


	/**
	 * Список описателей (DbFieldInfo) колонок таблицы
	 */
	private ArrayList<DbFieldInfo> readColumns(final Cursor cursor)
	{
		// Built from the first cursor seen and reused afterwards, so later cursors must list the
		// same columns at the same indexes.
		if (this.columns == null)
		{
			final String[] names = cursor.getColumnNames();
			this.columns = new ArrayList<DbFieldInfo>(names.length);

			for (String name : names)
			{
				// Columns the table maps to SKIP are left out of every record.
				final ColumnType type = this.options.getColumnType(name);
				if (type != ColumnType.SKIP)
				{
					final DbFieldInfo info = new DbFieldInfo(name, cursor.getColumnIndex(name), type);
					this.columns.add(info);
				}
			}
		}

		return this.columns;
	}


	/**
	 * Локальная загрузка данных (с учетом условий отбора связанного ContentProvider)
	 */
	private ArrayList<DbRecord> loadRecords(final TaskProgress progress)
	{
		if (this.records == null)
		{
			this.records = new ArrayList<DbRecord>();

			try
			{
				final Cursor cursor = this.query.runQuery(this.resolver);
				// A null cursor goes through the catch below, which logs it, leaves the list
				// empty and returns null.
				if (cursor == null) {
					throw new Exception(BackupApplication.getResourceString(R.string.dbtable_can_not_query_data));
				}

				final ArrayList<DbFieldInfo> columns = readColumns(cursor);	// определение набора колонок запроса

				if (cursor.moveToFirst())
				{
					// Reads rows until the cursor runs out or the task is cancelled. Rows read
					// before a cancel stay in records and are returned.
					while ((progress == null) || (!progress.isCancelled()))
					{
						final DbRecord record = new DbRecord();
						for (DbFieldInfo info : columns)
						{
							record.addField(cursor, info);	// значение поля
						}
						this.records.add(record);

						if (!cursor.moveToNext())
						{
							break;
						}
					}
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("com.belsanor.backup", e.getMessage(), e);
				// getLength sums the empty list; backup gets null and fails instead of storing nothing
				return null;
			}
		}
		return this.records;
	}


	/**
	 * Turns the URI path into one flat name. For example, "/raw_contacts/entities/" trims to
	 * "raw_contacts/entities" and then becomes "raw_contacts_entities". No URI, an empty path, or
	 * a path of only "/" gives "data".
	 */
	private String getBackupName()
	{
		String name;

		if (this.query.uri == null) {
			name = "data";
		} else {
			String path = this.query.uri.getEncodedPath();
			name = TextUtils.isEmpty(path) ? "data" : path;

			if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
			if (name.startsWith("/")) name = name.substring(1);

			name = (name.length() == 0) ? "data" : name.replace('/', '_');
		}
		
		return name;
	}

}
