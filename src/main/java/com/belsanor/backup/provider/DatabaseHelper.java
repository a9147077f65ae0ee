/*
 * Opens backup.db at schema version 23 and builds or migrates it. A new database is treated as an
 * upgrade from version 0, and each table class returns a "//"-separated script for the version
 * pair. After the scripts, stored transport settings are migrated and one saved preference is
 * cleared.
 */
package com.belsanor.backup.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public final class DatabaseHelper extends SQLiteOpenHelper {

  private final Context context;

  public DatabaseHelper(Context context) {
    super(context, "backup.db", null, 23);
    this.context = context;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // A new database runs the full upgrade path from version 0, so table creation lives only in
    // the getUpgradeSql methods.
    onUpgrade(db, 0, 23);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The table scripts run first, so the data migrations below see the upgraded columns.
    execStatements(db, BackupTasks.getUpgradeSql(oldVersion, newVersion));
    execStatements(db, EntityTypeTable.getUpgradeSql(oldVersion, newVersion));
    execStatements(db, ApplicationPackages.getUpgradeSql(oldVersion, newVersion));
    execStatements(db, SdcardDirectoryTable.getUpgradeSql(oldVersion, newVersion));
    execStatements(db, TransportConfigTable.getUpgradeSql(oldVersion, newVersion));

    // Перенос параметров передачи данных из БД в инкапсулированную конфигурацию выбранного транспорта
    BackupTasks.upgradeTransportInfo(db);
    TransportConfigTable.upgradeConfigs(db);

    SharedPreferences preferences = context.getSharedPreferences("com.belsanor.backup.SharedPreferences", Context.MODE_PRIVATE);
    // Runs on every create and upgrade; the preference is removed only when it holds a non-empty
    // value.
    if (!TextUtils.isEmpty(preferences.getString("backup_result_info", ""))) {
      preferences.edit().remove("backup_result_info").commit();
    }
  }

  // Statements in one script are separated by "//"
  private static void execStatements(SQLiteDatabase db, String sql) {
    // A null script means no change. Otherwise "A//B" runs A and then B, and empty pieces, such as
    // those left by a doubled or trailing "//", are skipped.
    if (sql != null) {
      if (sql.contains("//")) {
        for (String stmt : sql.split("//")) {
          if (!TextUtils.isEmpty(stmt)) {
            db.execSQL(stmt);
          }
        }
      } else {
        db.execSQL(sql);
      }
    }
  }
}
