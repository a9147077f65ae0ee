/*
 * Describes the backup_tasks table and the helpers around it: its content URI and projection,
 * upgrade scripts for each schema version plus a delete trigger, a migration that fills in missing
 * transport configs, builders for per-task sub-URIs, and queries that find a running task or
 * schedule the next alarm. DatabaseHelper calls getUpgradeSql and then upgradeTransportInfo while
 * creating or upgrading; the other methods go through a ContentResolver at run time. scheduleAlarm
 * writes start_time for every task before it reads the table back, so the alarm follows the
 * freshly computed times.
 */
package com.belsanor.backup.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.util.CalendarHelper;

import java.io.IOException;

public final class BackupTasks {

    public static final Uri contentUri = Uri.parse("content://com.belsanor.backup.entry/backup_tasks");
    /**
     * Projection passed to every query in this class whose rows are turned into a BackupTask.
     */
    public static final String[] columns = new String[]{
            "_id",
            "is_enabled",
            "is_stopped",
            "display_name",
            "password",
            "is_compress",
            "alarm_hour",
            "alarm_minutes",
            "alarm_daysofweek",
            "start_time",
            "transport_type",
            "transport_icon",
            "transport_display_name",
            "transport_description",
            "transport_is_remote",
            "transport_config_index",
            "transport_config",
            "progress_state",
            "progress_status",
            "progress_status_message",
            "progress_length",
            "progress_done",
            "progress_entity_type",
            "progress_path",
            "backup_counter",
            "entity_sdcard_max_file_size"
    };

    /**
     * Branches are checked from oldest to newest, so each one adds exactly the columns that
     * versions in its range lack, and every branch ends by re-creating the delete trigger.
     * Example: oldVersion 19 skips the first two tests, lands in the "< 21" branch and yields four
     * statements: add progress_state, add entity_sdcard_max_file_size, drop trigger, create
     * trigger. oldVersion 23 and equal versions return null, so nothing runs.
     */
    static String getUpgradeSql(int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            if (oldVersion == 0) {
                return "DROP TABLE IF EXISTS backup_tasks" + "//" +
                        "CREATE TABLE backup_tasks (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "is_enabled INTEGER NOT NULL DEFAULT 0," +
                        "is_stopped INTEGER NOT NULL DEFAULT 0," +
                        "display_name TEXT," +
                        "password TEXT," +
                        "is_compress INTEGER NOT NULL DEFAULT 0," +
                        "alarm_hour INTEGER NOT NULL DEFAULT 0," +
                        "alarm_minutes INTEGER NOT NULL DEFAULT 0," +
                        "alarm_daysofweek INTEGER NOT NULL DEFAULT 0," +
                        "start_time INTEGER NOT NULL DEFAULT 0," +

                        "backup_counter INTEGER NOT NULL DEFAULT 0," +
                        "transport_type TEXT," +
                        "transport_icon INTEGER NOT NULL DEFAULT 0," +
                        "transport_display_name TEXT," +
                        "transport_description TEXT," +
                        "transport_is_remote INTEGER NOT NULL DEFAULT 0," +
                        "transport_config_index INTEGER NOT NULL DEFAULT 0," +
                        "transport_config BLOB," +
                        "progress_state INTEGER NOT NULL DEFAULT 0," +
                        "progress_status INTEGER NOT NULL DEFAULT 0," +
                        "progress_status_message TEXT," +
                        "progress_length INTEGER NOT NULL DEFAULT 0," +
                        "progress_done INTEGER NOT NULL DEFAULT 0," +
                        "progress_entity_type TEXT," +
                        "progress_path TEXT," +
                        "entity_sdcard_max_file_size INTEGER NOT NULL DEFAULT 0" +
                        ")" + "//" + getDeleteTriggerSql();
            }
            else if (oldVersion < 17) {
                // Versions 1 to 16 additionally lack backup_counter, so it is added before the two
                // columns that later ranges also add.
                StringBuilder sql = new StringBuilder();
                sql.append("ALTER TABLE backup_tasks ADD backup_counter INTEGER NOT NULL DEFAULT 0;");
                sql.append("//");
                addProgressStateColumn(sql);
                sql.append("//");
                addSdcardMaxFileSizeColumn(sql);
                sql.append("//");
                sql.append(getDeleteTriggerSql());
                return sql.toString();
            }
            else if (oldVersion < 21) {
                // Versions 17 to 20 lack the progress state and the max file size columns.
                StringBuilder sql = new StringBuilder();
                addProgressStateColumn(sql);
                sql.append("//");
                addSdcardMaxFileSizeColumn(sql);
                sql.append("//");
                sql.append(getDeleteTriggerSql());
                return sql.toString();
            }
            else if (oldVersion < 23) {
                // Versions 21 and 22 only lack the max file size column.
                StringBuilder sql = new StringBuilder();
                addSdcardMaxFileSizeColumn(sql);
                sql.append("//");
                sql.append(getDeleteTriggerSql());
                return sql.toString();
            }
        }
        return null;
    }


    /**
     * Deleting a backup_tasks row also deletes its entity_type and aplication_package rows whose
     * task_id equals the deleted _id. The trigger is dropped first so re-running this script does
     * not fail on an existing trigger, and its body keeps its inner semicolons as one statement
     * because scripts are split on "//", not on ";".
     */
    private static String getDeleteTriggerSql() {
        return "DROP TRIGGER IF EXISTS backup_tasks_delete;" + "//" +
                "CREATE TRIGGER backup_tasks_delete AFTER DELETE " +
                " ON backup_tasks" +
                " FOR EACH ROW BEGIN" +
                " DELETE FROM entity_type" + " WHERE task_id = OLD._id;" +
                " DELETE FROM aplication_package" + " WHERE task_id = OLD._id;" +
                "END";
    }


    private static void addProgressStateColumn(StringBuilder sql) {
        sql.append("ALTER TABLE backup_tasks ADD progress_state INTEGER NOT NULL DEFAULT 0;");
    }

    private static void addSdcardMaxFileSizeColumn(StringBuilder sql) {
        sql.append("ALTER TABLE backup_tasks ADD entity_sdcard_max_file_size INTEGER NOT NULL DEFAULT 0;");
    }

    /**
     * Walks every task inside one transaction and, for each one without a usable transport config,
     * builds a new config from its transport type and writes the whole row back. Tasks that
     * already have a config are left as they are.
     */
    static void upgradeTransportInfo(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("backup_tasks", BackupTasks.columns, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BackupTask task = new BackupTask(cursor);
                    try {
                        // Throwing here sends a null config down the same rebuild path as any
                        // exception thrown by getConfig itself.
                        if (task.transportInfo.getConfig() == null) {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        // No usable config: rebuild it from the stored directory and name
                        AbstractConfig config = task.getTransportType().createConfig();
                        // The transport's stored display name becomes the config directory, and
                        // the task's display name becomes the config name.
                        config.setDirectory(task.transportInfo.displayName);
                        config.setName(task.displayName);
                        try {
                            // If serialization fails, transportInfo.config keeps its previous
                            // value, and the row is still written below.
                            task.transportInfo.config = config.serialize();
                        } catch (IOException ignored) {
                        }

                        String selection = "_id = ?";
                        String[] selectionArgs = new String[]{String.valueOf(task.taskId)};
                        // Writes every column from toContentValues, matched on this task's _id.
                        db.update("backup_tasks", task.toContentValues(), selection, selectionArgs);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.w("com.belsanor.backup", "Problem while upgrading BackupTask.TransportInfo", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Uri getEntityTypesUri(long taskId) {
        return ContentUris.appendId(BackupTasks.contentUri.buildUpon(), taskId).appendPath("entity_type").build();
    }

    /**
     * Adds the entity type name as a last segment, e.g. .../backup_tasks/5/entity_type/ALARMS.
     */
    public static Uri getEntityTypeUri(long taskId, String entityType) {
        return getEntityTypesUri(taskId)
                .buildUpon()
                .appendPath(entityType)
                .build();
    }

    /**
     * For task 5 this gives .../backup_tasks/5/enabled/entity_type; "enabled" sits before the
     * table segment.
     */
    public static Uri getEnabledEntityTypesUri(long taskId) {
        return ContentUris.appendId(BackupTasks.contentUri.buildUpon(), taskId)
                .appendPath("enabled")
                .appendPath("entity_type")
                .build();
    }

    /**
     * For task 5 this gives .../backup_tasks/5/aplication_package, which
     * ApplicationPackages.loadPackages queries.
     */
    public static Uri getPackagesUri(long taskId) {
        return ContentUris.appendId(BackupTasks.contentUri.buildUpon(), taskId)
                .appendPath("aplication_package")
                .build();
    }

    /**
     * Recomputes start_time for every task, then arms a single alarm for the enabled task with the
     * soonest non-zero start_time. If there is none, the alarm is cancelled.
     */
    public static void scheduleAlarm(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(BackupTasks.contentUri, BackupTasks.columns, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                do {
                    BackupTask task = new BackupTask(cursor);
                    // A task with no weekday set gets start_time 0, which keeps it out of the
                    // alarm query below.
                    if (task.daysOfWeek.isAnyDaySet()) {
                        task.startTime = CalendarHelper.nextOccurrence(task.alarmHour, task.alarmMinutes, task.daysOfWeek).getTimeInMillis();
                    } else {
                        task.startTime = 0;
                    }
                    // One ContentValues is reused and cleared on each pass, so each update writes
                    // only start_time for that task's own URI.
                    values.clear();
                    values.put("start_time", task.startTime);
                    resolver.update(task.getUri(), values, null, null);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Sorting by start_time ascending makes the first row the soonest. Example: enabled tasks
        // at 500 and 1000 and a disabled task at 100 give the task at 500; tasks left at 0 never
        // match.
        BackupTask task = findTask(resolver, "start_time <> ? AND is_enabled = ?", new String[]{"0", "1"}, "start_time");
        if (task != null) {
            Intent intent = new Intent("com.belsanor.backup.action.ALARM");
            intent.putExtra("com.belsanor.backup.TASK_ID", task.taskId);
            // Both branches use request code 0 and the same action; extras are not compared when
            // PendingIntents are matched, so the cancel branch reaches an alarm set here.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent so the new task id extra is
            // the one delivered.
            PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, task.startTime, operation);
        } else {
            // No enabled task has a start time, so any pending alarm is cancelled.
            Intent intent = new Intent("com.belsanor.backup.action.ALARM");
            PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
        }
    }

    public static BackupTask findRunningTask(ContentResolver resolver) {
        // Status 200 or 201 marks a task as running; hasRunningTask uses the same set, so the two
        // methods agree.
        String selection = "progress_status IN " + "(200,201)";
        return findTask(resolver, selection, null, null);
    }

    /**
     * Returns the first matching task in sortOrder or null. The cursor is closed on every path.
     */
    private static BackupTask findTask(ContentResolver resolver, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(BackupTasks.contentUri, BackupTasks.columns, selection, selectionArgs, sortOrder);
            // A null cursor and an empty result both yield null, and the finally block closes a
            // cursor that was opened.
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
            return new BackupTask(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Counts matching rows with COUNT(*) rather than building a task; a null or empty cursor
     * yields false.
     */
    public static boolean hasRunningTask(ContentResolver resolver) {
        String[] projection = new String[]{"COUNT(*)"};
        String selection = "progress_status IN " + "(200,201)";
        Cursor cursor = null;
        try {
            cursor = resolver.query(BackupTasks.contentUri, projection, selection, null, null);
            if (cursor == null) return false;
            if (!cursor.moveToFirst()) return false;
            return cursor.getLong(0) > 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
