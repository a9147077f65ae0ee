/*
 * General content provider over backup.db. BackupUri maps each request URI to a table, a MIME type
 * and a selection filter, and queries, inserts, updates and deletes run against that table. Each
 * successful change triggers a change notification through BackupUri, and each query cursor
 * watches its request URI, so observers reload after a change. applyBatch wraps a list of
 * operations in one transaction.
 */
package com.belsanor.backup.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.belsanor.backup.util.QueryBuilder;

import java.util.ArrayList;

public class DbProvider extends ContentProvider {

  private DatabaseHelper dbHelper;

  @Override
  public boolean onCreate() {
    Context context = getContext();
    dbHelper = new DatabaseHelper(context);
    return true;
  }

  @Override
  public String getType(Uri uri) {
    BackupUri backupUri = new BackupUri(uri);
    return backupUri.getMimeType();
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // BackupUri supplies the table name and any filter implied by the URI, which is combined with
    // the caller's selection.
    BackupUri backupUri = new BackupUri(uri);
    QueryBuilder builder = backupUri.getSelection();
    selection = builder.build(selection);
    selectionArgs = builder.toArgs(selectionArgs);

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables(backupUri.getTableName());

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    // Registers the cursor on the request URI so change notifications sent for that URI reach it.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    BackupUri backupUri = new BackupUri(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String tableName = backupUri.getTableName();

    Uri resultUri = null;
    // replaceOrThrow replaces an existing row with the same primary or unique key instead of
    // failing, and throws SQLException on error. A URI is built and a notification sent only for a
    // positive row id.
    long rowId = db.replaceOrThrow(tableName, null, values);
    if (rowId > 0) {
      resultUri = ContentUris.withAppendedId(uri, rowId);
      backupUri.notifyUriChanged(getContext(), resultUri);
    }
    return resultUri;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    BackupUri backupUri = new BackupUri(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int count = 0;
    // Empty values skip the database call, which SQLiteDatabase.update rejects, and return 0
    // without a notification.
    if (values.size() > 0) {
      QueryBuilder builder = backupUri.getSelection();
      selection = builder.build(selection);
      selectionArgs = builder.toArgs(selectionArgs);
      count = db.update(backupUri.getTableName(), values, selection, selectionArgs);
    }
    if (count > 0) {
      backupUri.notifyUriChanged(getContext(), uri);
    }
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    BackupUri backupUri = new BackupUri(uri);
    QueryBuilder builder = backupUri.getSelection();
    selection = builder.build(selection);
    selectionArgs = builder.toArgs(selectionArgs);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = db.delete(backupUri.getTableName(), selection, selectionArgs);
    if (count > 0) {
      backupUri.notifyUriChanged(getContext(), uri);
    }
    return count;
  }

  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Each operation calls back into this provider's insert, update or delete, which use the same
    // helper's database on this thread and so join this transaction. Any exception skips
    // setTransactionSuccessful, and endTransaction then rolls back the whole batch. Passing
    // results lets an operation refer to earlier results.
    db.beginTransaction();
    try {
      final int size = operations.size();
      final ContentProviderResult[] results = new ContentProviderResult[size];

      for (int i = 0; i < size; i++) {
        results[i] = operations.get(i).apply(this, results, i);
      }
      db.setTransactionSuccessful();
      return results;

    } finally {
      db.endTransaction();
    }
  }
}
