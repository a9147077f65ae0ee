/*
 * Manages the sdcard directories chosen for each backup task, through the content resolver.
 * getDirectoryUri builds the per-task URI, and getDirectoriesForTask reads its rows as FileEntry
 * objects. saveDirectory uses both to drop stored directories that overlap the new one before
 * inserting it.
 */
package com.belsanor.backup.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belsanor.backup.data.FileEntry;
import com.belsanor.backup.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public final class SdcardDirectoryTable {

    public static final String[] COLUMNS = new String[]{
            "_id",
            "task_id",
            "relative_path"
    };

    public static final Uri CONTENT_URI = Uri.parse("content://com.belsanor.backup.entry/sdcard_directory");

    /**
     * Below version 21 the table is dropped and recreated, so its rows are lost; otherwise null is
     * returned.
     */
    public static String getUpgradeSql(int oldVersion, int newVersion) {
        String result = null;

        if (oldVersion == newVersion) {
            return null;
        }

        if (oldVersion < 21) {
            StringBuilder query = new StringBuilder();
            query.append("DROP TABLE IF EXISTS ").append("sdcard_directory");
            query.append("//");
            query.append("CREATE TABLE ").append("sdcard_directory").append(" (");
            query.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            query.append("task_id INTEGER,");
            query.append("relative_path TEXT");
            query.append(")");
            result = query.toString();
        }

        return result;
    }

    /**
     * Task 7 gives BackupTasks.contentUri followed by /7/sdcard_directory.
     */
    public static Uri getDirectoryUri(long taskId) {
        return ContentUris.appendId(BackupTasks.contentUri.buildUpon(), taskId)
                .appendPath("sdcard_directory").build();
    }

    /**
     * A null cursor yields an empty array; a non-null cursor is always closed.
     */
    public static FileEntry[] getDirectoriesForTask(ContentResolver contentResolver, long taskId) {
        FileEntry[] array;
        Cursor cursor = contentResolver.query(getDirectoryUri(taskId), COLUMNS, null, null, null);
        if (cursor != null) {
            try {
                final List<FileEntry> result = new ArrayList<FileEntry>();

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    result.add(new FileEntry(cursor));
                }

                array = result.toArray(new FileEntry[result.size()]);
            } finally {
                cursor.close();
            }
        } else {
            array = new FileEntry[0];
        }

        return array;
    }

    public static void saveDirectory(ContentResolver contentResolver, long taskId, String relativePathToSave) {

        // Paths are stored in this normalized form, and the prefix checks below compare against
        // it.
        String path = FileUtils.normalizeDirPath(FileUtils.toRelativePath(relativePathToSave));

        FileEntry[] directories = getDirectoriesForTask(contentResolver, taskId);
        for (FileEntry directory : directories) {
            String storedPath = directory.relativePath;
            // A stored subdirectory of the new path is removed because the new path covers it, for
            // example a stored a/b/ when saving a/.
            if (storedPath.startsWith(path)) {
                contentResolver.delete(directory.getUri(), null, null);
            }
            // A stored parent of the new path is removed as well, so the new, narrower path
            // replaces it.
            if (path.startsWith(storedPath)) {
                contentResolver.delete(directory.getUri(), null, null);
            }
        }

        FileEntry dir = new FileEntry(taskId, path);

        Uri dirUri = SdcardDirectoryTable.getDirectoryUri(taskId);

        ContentValues values = new ContentValues();
        // A zero id is written as null so that the AUTOINCREMENT key assigns one.
        values.put("_id", dir.id != 0L ? Long.valueOf(dir.id) : null);
        values.put("task_id", dir.taskId);
        values.put("relative_path", dir.relativePath);
        contentResolver.insert(dirUri, values);
    }
}
