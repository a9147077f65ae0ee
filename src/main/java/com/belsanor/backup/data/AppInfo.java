/*
 * Holds one application package attached to a backup task. It is filled either from an installed
 * PackageInfo plus its PackageManager label, or from a provider row with _id, task_id,
 * package_name, filename and display_name columns.
 */
package com.belsanor.backup.data;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

public final class AppInfo {
    public long rowId;
    public long taskId;
    public String packageName;
    public String displayName;
    public String filePath;

    public AppInfo() {
    }

    public AppInfo(long taskId, PackageInfo packageInfo,
            PackageManager packageManager) {
        this.taskId = taskId;
        packageName = packageInfo.packageName;
        // filePath is the same field the cursor constructor fills from the filename column.
        filePath = packageInfo.applicationInfo.publicSourceDir;
        CharSequence label = packageManager
                .getApplicationLabel(packageInfo.applicationInfo);
        // The label is copied only when one comes back, so displayName otherwise stays null.
        if (label != null) {
            displayName = label.toString();
        }
    }

    public AppInfo(Cursor cursor) {
        rowId = cursor.getLong(cursor
                .getColumnIndexOrThrow("_id"));
        taskId = cursor.getLong(cursor
                .getColumnIndexOrThrow("task_id"));
        packageName = cursor.getString(cursor
                .getColumnIndexOrThrow("package_name"));
        filePath = cursor.getString(cursor
                .getColumnIndexOrThrow("filename"));
        displayName = cursor.getString(cursor
                .getColumnIndexOrThrow("display_name"));
    }

}
