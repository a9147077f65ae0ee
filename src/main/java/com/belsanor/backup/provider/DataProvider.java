/*
 * Read-only content provider that builds its result rows in memory. For an
 * entities/<task>/<transport> URI it lists the backup entity types with availability, item counts
 * and whether the task selected them; for transport_types it lists each transport with its enabled
 * state and usage counts. RequestUri picks the case and supplies the task_id filter. The database
 * only supplies a task's stored entity types, the saved transport configs and the task counts.
 * Inserts return null and updates and deletes return 0 without changing anything.
 */
package com.belsanor.backup.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.BaseEntity;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupItem;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.util.ConnectivityHelper;
import com.belsanor.backup.util.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DataProvider extends ContentProvider {

  private DatabaseHelper dbHelper;

  @Override
  public boolean onCreate() {
    Context context = getContext();
    this.dbHelper = new DatabaseHelper(context);
    return true;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // A URI that RequestUri does not match gets uriType NO_MATCH and falls to the default branch,
    // which returns null.
    RequestUri requestUri = new RequestUri(uri);
    QueryBuilder builder = requestUri.getSelectionBuilder();
    // The task_id filter from the URI is merged with the caller's selection; the caller's
    // projection and sortOrder are not used by either branch.
    selection = builder.build(selection);
    selectionArgs = builder.toArgs(selectionArgs);

    SQLiteDatabase db = this.dbHelper.getWritableDatabase();

    switch (requestUri.uriType) {
      case RequestUri.ENTITIES: {
        // Reads this task's stored entity_type rows only to learn which type names it has
        // selected.
        Cursor cursor = db.query(requestUri.getTable(), requestUri.getProjection(), selection, selectionArgs, null, null, null);
        List<String> entityTypes = new ArrayList<String>();
        if (cursor != null) {
          try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
              entityTypes.add(new BackupItem(cursor).type);
            }

          } finally {
            cursor.close();
          }
        }
        // Enum valueOf throws IllegalArgumentException when the third path segment is not a
        // TransportType name.
        TransportType transportType = TransportType.valueOf(requestUri.getTransportType());

        MatrixCursor matrixCursor = new MatrixCursor(Entities.columns);
        // _id is the enum index. Because AUDIO_ALARM is skipped (it rides with ALARMS), the ids have
        // a gap there rather than being renumbered.
        EntityType[] entityTypesArray = EntityType.values();
        for (int i = 0; i < entityTypesArray.length; i++) {
          EntityType entityType = entityTypesArray[i];
          if (entityType == EntityType.AUDIO_ALARM) {
            continue;
          }
          BaseEntity entity = BaseEntity.create(getContext(), entityType);
          MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();

          // RowBuilder.add fills columns from left to right, so values line up only because this
          // loop walks the same columns array the cursor was built from. A column without a branch
          // in front of a handled one would shift every later value.
          for (String column : Entities.columns) {
            if ("_id".equals(column)) {
              rowBuilder.add(i);
            } else if ("name".equals(column)) {
              rowBuilder.add(entityType.getDisplayName(getContext()));
            } else if ("type".equals(column)) {
              rowBuilder.add(entityType.name());
            } else if ("enabled".equals(column)) {
              rowBuilder.add(entity.hasItems(transportType) ? 1 : 0);
            } else if ("count".equals(column)) {
              rowBuilder.add(entity.countItems());
            } else if ("selected".equals(column)) {
              // A type counts as selected only when the entity has items for this transport and
              // the task has a stored row naming it.
              rowBuilder.add((entity.hasItems(transportType) && entityTypes.contains(entityType.name())) ? 1 : 0);
            }
          }
        }
        return matrixCursor;
      }
      case RequestUri.TRANSPORT: {
        ArrayList<TransportConfig> configs = loadTransportConfigs(db);
        // Connectivity and storage state are read once, so every transport row reflects the same
        // snapshot.
        boolean isOnline = ConnectivityHelper.isOnline(getContext());
        boolean isMounted = ConnectivityHelper.isStorageMounted();
        boolean isWritable = ConnectivityHelper.isStorageWritable();

        MatrixCursor matrixCursor = new MatrixCursor(TransportTypesTable.COLUMNS);
        TransportType[] transportTypesArray = TransportType.values();
        for (int i = 0; i < transportTypesArray.length; i++) {
          TransportType transportType = transportTypesArray[i];
          MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();

          for (String column : TransportTypesTable.COLUMNS) {
            if ("_id".equals(column)) {
              rowBuilder.add(i);
            }
            else if ("name".equals(column)) {
              rowBuilder.add(transportType.getTitleRes());
            }
            else if ("type".equals(column)) {
              rowBuilder.add(transportType.name());
            }
            else if ("icon".equals(column)) {
              rowBuilder.add(transportType.getIconRes());
            }
            else if ("is_enabled".equals(column)) {
              // isEnabled gets one storage flag that is true only when storage is both mounted and
              // writable, while the disabled message below receives the two states separately.
              rowBuilder.add(transportType.isEnabled(isOnline, isMounted && isWritable) ? 1 : 0);
            }
            else if ("disabled_message".equals(column)) {
              rowBuilder.add(transportType.getDisabledMessageRes(isMounted, isWritable));
            }
            else if ("count_backup_tasks".equals(column)) {
              rowBuilder.add(countBackupTasks(db, transportType.name()));
            }
            else if ("count_configs".equals(column)) {
              // Counts saved configs whose type string equals this enum's name.
              int count = 0;
              for (TransportConfig config : configs) {
                if (config.type.equals(transportType.name())) {
                  count++;
                }
              }
              rowBuilder.add(count);
            }
          }
        }
        return matrixCursor;
      }
      default:
        return null;
    }
  }

  /**
   * Rows are generated, not stored, so inserts, updates and deletes change nothing here.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  private static ArrayList<TransportConfig> loadTransportConfigs(SQLiteDatabase db) {
    Cursor cursor = db.query("transport_config", TransportConfigTable.COLUMNS, null, null, null, null, null);
    ArrayList<TransportConfig> transportConfigs = new ArrayList<TransportConfig>();
    if (cursor != null) {
      try {
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
          transportConfigs.add(new TransportConfig(cursor));
        }
      } finally {
        cursor.close();
      }
    }
    return transportConfigs;
  }

  /**
   * Runs one COUNT query per transport row, filtered by the transport's enum name.
   */
  private static long countBackupTasks(SQLiteDatabase db, String type) {
    String[] selectionArgs = new String[]{type};
    Cursor cursor = db.query("backup_tasks", new String[]{"count(*)"}, "transport_type = ?", selectionArgs, null, null, null);
    try {
      cursor.moveToFirst();
      return cursor.getLong(0);
    } finally {
      cursor.close();
    }
  }

}
