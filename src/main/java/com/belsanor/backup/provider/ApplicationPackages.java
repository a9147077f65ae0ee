/*
 * Defines the aplication_package table: its content URI, its projection, its creation script, and
 * a loader that returns the package names stored for one backup task.
 */
package com.belsanor.backup.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.data.AppInfo;

import java.util.ArrayList;

public final class ApplicationPackages {

    public static final Uri contentUri = Uri.parse("content://com.belsanor.backup.entry/aplication_package");
    public static final String[] columns = new String[]{
            "_id",
            "task_id",
            "package_name",
            "filename",
            "display_name"
    };

    public static String getUpgradeSql(int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            if (oldVersion == 0) {
                // Only a fresh database (oldVersion 0) gets a script; any other version pair
                // returns null, so DatabaseHelper leaves this table untouched. The "//" joins two
                // statements that execStatements later splits and runs one by one.
                return "DROP TABLE IF EXISTS aplication_package" + "//" +
                        "CREATE TABLE aplication_package (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "task_id INTEGER," +
                        "package_name TEXT," +
                        "filename TEXT," +
                        "display_name TEXT" +
                        ")";
            }
        }
        return null;
    }

    public static ArrayList loadPackages(ContentResolver resolver, long taskId) {
        ArrayList packageNames = new ArrayList();
        // Rows come from the task-scoped URI built by BackupTasks.getPackagesUri, e.g.
        // .../backup_tasks/5/aplication_package for task 5, not from contentUri. A null cursor
        // yields an empty list.
        Cursor cursor = resolver.query(BackupTasks.getPackagesUri(taskId), columns, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    AppInfo info = new AppInfo(cursor);
                    packageNames.add(info.packageName);
                }
            } finally {
                cursor.close();
            }
        }
        return packageNames;
    }
}
