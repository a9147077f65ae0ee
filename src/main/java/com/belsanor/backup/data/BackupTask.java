/*
 * Models one backup task row and the steps a backup run takes on it through a ContentResolver. A
 * task can be built from a provider cursor, from JSON shaped like toJson output, or fresh with
 * defaults; loadById and loadByUri wrap the first matching row. During a run, reset zeroes the
 * progress and each enabled entity, loadSize counts and sizes the enabled entities and moves to
 * state 103, addProgressDone accumulates done progress and setErrorStatus records a failure. Each
 * of these writes only its own columns back to the task URI. Entity, package and SD card directory
 * rows are reached through URIs built from taskId.
 */
package com.belsanor.backup.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belsanor.backup.R;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.provider.ApplicationPackages;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.EntityTypeTable;
import com.belsanor.backup.provider.SdcardDirectoryTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public, so a caller that assigns one directly must call save or its own update to
 * persist it.
 */
public final class BackupTask {

    // Database fields
    public long taskId;
    public boolean enabled = true;
    public boolean stopped = false;
    public String displayName;
    public String password;
    public boolean compressed = false;
    public int alarmHour;
    public int alarmMinutes;
    public DaysOfWeek daysOfWeek;
    public int backupCounter;
    public long time;
    public long startTime;
    public final TransportInfo transportInfo;
    public long maxFileSize;
    /**
     * Step code: 100 to 106 name steps in getStepTitleRes, loadSize sets 103 and reset returns it
     * to 100.
     */
    public int progressState = 100;
    /**
     * Run status code: 200 and 201 count as running in isRunning unless stopped, setErrorStatus
     * sets 401 and reset returns it to 100.
     */
    public int progressStatus = 100;
    public String progressStatusMessage;
    /**
     * Total work, summed by loadSize from each enabled entity's refreshLength; getProgressPercent
     * divides progressDone by it.
     */
    public long progressLength;
    public long progressDone = 0L;
    public String progressEntityType;
    public String progressPath;

    // Other fields
    public List<BackupItem> entries = new ArrayList<BackupItem>();

    /**
     * A new task has no days selected (mask 0, shown as never) and a backupCounter of 2. Its
     * TransportInfo type stays null until setConfig runs, so getTransportType throws before that.
     */
    public BackupTask() {
        daysOfWeek = new DaysOfWeek(0);
        transportInfo = new TransportInfo();
        backupCounter = 2;
    }

    /**
     * Reads each column by name, and getColumnIndexOrThrow throws IllegalArgumentException for any
     * column the projection lacks. Flags are true only for a stored 1, and entries is not loaded.
     */
    public BackupTask(Cursor cursor) {
        taskId = cursor.getLong(cursor
                .getColumnIndexOrThrow("_id"));
        enabled = cursor.getInt(cursor
                .getColumnIndexOrThrow("is_enabled")) == 1;
        stopped = cursor.getInt(cursor
                .getColumnIndexOrThrow("is_stopped")) == 1;
        displayName = cursor.getString(cursor
                .getColumnIndexOrThrow("display_name"));
        password = cursor.getString(cursor
                .getColumnIndexOrThrow("password"));
        compressed = cursor.getInt(cursor
                .getColumnIndexOrThrow("is_compress")) == 1;
        alarmHour = cursor.getInt(cursor
                .getColumnIndexOrThrow("alarm_hour"));
        alarmMinutes = cursor.getInt(cursor
                .getColumnIndexOrThrow("alarm_minutes"));
        backupCounter = cursor.getInt(cursor
                .getColumnIndexOrThrow("backup_counter"));
        daysOfWeek = new DaysOfWeek(cursor.getInt(cursor
                .getColumnIndexOrThrow("alarm_daysofweek")));
        startTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("start_time"));
        maxFileSize = cursor.getLong(cursor
                .getColumnIndexOrThrow("entity_sdcard_max_file_size"));
        transportInfo = new TransportInfo(cursor);
        progressState = cursor.getInt(cursor
                .getColumnIndexOrThrow("progress_state"));
        progressStatus = cursor.getInt(cursor
                .getColumnIndexOrThrow("progress_status"));
        progressStatusMessage = cursor.getString(cursor
                .getColumnIndexOrThrow("progress_status_message"));
        progressLength = cursor.getLong(cursor
                .getColumnIndexOrThrow("progress_length"));
        progressDone = cursor.getLong(cursor
                .getColumnIndexOrThrow("progress_done"));
        progressEntityType = cursor.getString(cursor
                .getColumnIndexOrThrow("progress_entity_type"));
        progressPath = cursor.getString(cursor
                .getColumnIndexOrThrow("progress_path"));
    }

    /**
     * Reads the shape toJson writes. is_stopped and the progress columns are not read, so an
     * imported task keeps the field defaults: not stopped, state and status 100, no progress. Each
     * element of the array keyed by BackupItem's simple class name becomes one entry.
     */
    public BackupTask(JSONObject json) throws IOException, JSONException {
        taskId = json.getLong("_id");
        enabled = json.getBoolean("is_enabled");
        displayName = json.getString("display_name");
        // isNull is also true for an absent key, and toJson leaves the key out for a null password
        // because JSONObject.put with null removes it; either way the result is an empty string.
        password = json.isNull("password") ? "" : json
                .getString("password");
        compressed = json.getBoolean("is_compress");
        alarmHour = json.getInt("alarm_hour");
        alarmMinutes = json.getInt("alarm_minutes");
        backupCounter = json.getInt("backup_counter");
        daysOfWeek = new DaysOfWeek(
                json.getInt("alarm_daysofweek"));
        startTime = json.getLong("start_time");
        maxFileSize = json.getLong("entity_sdcard_max_file_size");
        transportInfo = new TransportInfo(json);
        JSONArray items = json.getJSONArray(BackupItem.class.getSimpleName());
        for (int i = 0; i < items.length(); i++) {
            BackupItem item = new BackupItem(items.getJSONObject(i));
            entries.add(item);
        }
    }

    /**
     * Returns null for a non-positive id, a null cursor or an empty result; otherwise it wraps the
     * first row of the task's id URI.
     */
    public static BackupTask loadById(final ContentResolver cr, final long taskId) {
        BackupTask result = null;
        if (taskId > 0) {
            Cursor cursor = cr.query(ContentUris.withAppendedId(
                    BackupTasks.contentUri, taskId), BackupTasks.columns, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        result = new BackupTask(cursor);
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Like loadById but with no id check; when several rows match, only the first is used.
     */
    public static BackupTask loadByUri(final ContentResolver cr, final Uri uri) {
        BackupTask result = null;
        Cursor cursor = cr.query(uri, BackupTasks.columns, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    result = new BackupTask(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public TransportType getTransportType() {
        // Enum.valueOf throws IllegalArgumentException for a name matching no TransportType and
        // NullPointerException when type is null.
        return TransportType.valueOf(transportInfo.type);
    }

    public boolean hasPassword() {
        // Null and empty both count as no password.
        return !TextUtils.isEmpty(password);
    }

    /**
     * Codes 100 to 106 map in order to the init, load size, create bucket, write data, clean
     * buckets, write analytics and complete titles; any other code falls back to the unknown
     * title.
     */
    public int getStepTitleRes() {
        int res;
        switch (progressState) {
        case 100:
            res = R.string.backup_step_init;
            break;
        case 101:
            res = R.string.backup_step_load_size;
            break;
        case 102:
            res = R.string.backup_step_create_bucket;
            break;
        case 103:
            res = R.string.backup_step_write_data;
            break;
        case 104:
            res = R.string.backup_step_clean_buckets;
            break;
        case 105:
            res = R.string.backup_step_write_analytics;
            break;
        case 106:
            res = R.string.backup_step_complete;
            break;
        default:
            res = R.string.backup_step_unknow;
        }
        return res;
    }

    // Progress in hundredths of a percent (0..10000)
    public int getProgressPercent() {
        // A zero length also guards the division below. Example: 2500 done of 10000 gives 2500,
        // read as 25.00 percent; 1 of 3 gives 3333.
        if (progressLength == 0 || progressDone == 0) {
            return 0;
        }
        if (progressDone == progressLength) {
            return 10000;
        }
        return (int) (progressDone * 10000L / progressLength);
    }

    /**
     * Returns false only in state 103 while status is 100, 200 or 201; every other combination,
     * including status 401, can be stopped.
     */
    public boolean isStoppable() {
        switch (progressStatus) {
        case 100:
        case 200:
        case 201:
            switch (progressState) {
            case 103:
                return false;
            }
            break;
        }
        return true;
    }

    /**
     * Counts, then sizes, the enabled entities, checking for cancellation before each one; a null
     * progress never cancels. The second pass queries the entity list again. progressLength is
     * added onto rather than replaced, so two calls without reset count the sizes twice. Even when
     * cancelled, it ends by storing state 103 and the total.
     */
    public void loadSize(final Context context, final TaskProgress progress) {
        // Load info
        if (progress == null || !progress.isCancelled()) {
            BackupItem[] entities = getEnabledEntities(context
                    .getContentResolver());
            for (BackupItem entity : entities) {
                if (progress != null) {
                    if (progress.isCancelled()) {
                        break;
                    }
                }
                entity.refreshCount(context);
            }
        }

        // Load size
        if (progress == null || !progress.isCancelled()) {
            BackupItem[] entities = getEnabledEntities(context
                    .getContentResolver());
            for (BackupItem entity : entities) {
                if (progress != null) {
                    if (progress.isCancelled()) {
                        break;
                    }
                }
                progressLength += entity.refreshLength(context, progress);
            }
        }
        ContentResolver cr = context.getContentResolver();
        // State 103 is the write-data step, in which isStoppable returns false for statuses 100,
        // 200 and 201.
        progressState = 103;
        ContentValues values = new ContentValues();
        values.put("progress_state", progressState);
        values.put("progress_length", progressLength);
        cr.update(getUri(), values, null, null);
    }

    /**
     * Unlike loadSize, progress must not be null here. An entity without a transport type is left
     * out of the report, and later entities are still added. An entity counts as completed only
     * with status 5.
     */
    public BackupInfo createReport(final Context context, final TaskProgress progress) {
        BackupInfo result = new BackupInfo();
        result.setPassword(password);
        result.setCompressed(compressed);
        BackupItem[] entities = getEnabledEntities(context.getContentResolver());
        for (BackupItem entity : entities) {
            if (progress.isCancelled()) {
                break;
            }
            EntityType type = entity.getEntityType();
            if (type == null) {
                continue;
            }
            boolean completed = entity.status == 5;
            result.addEntity(new BackupEntity(type.name(), entity.length, type,
                    completed));
        }
        return result;
    }

    /**
     * Returns the task to state and status 100 with zero progress, in memory and in its row. It
     * then rewrites each enabled entity with status 0, count -1, length -1 and progress 0;
     * disabled entities keep their old values.
     */
    public void reset(final ContentResolver cr) {
        progressState = 100;
        progressStatus = 100;
        progressLength = 0L;
        progressDone = 0L;
        ContentValues values = new ContentValues();
        values.put("progress_state", progressState);
        values.put("progress_status", progressStatus);
        values.put("progress_length", progressLength);
        values.put("progress_done", progressDone);
        cr.update(getUri(), values, null, null);

        BackupItem[] entities = getEnabledEntities(cr);
        for (BackupItem entity : entities) {
            entity.status = 0;
            entity.count = -1;
            entity.length = -1L;
            entity.progress = 0L;
            cr.update(entity.getUri(), entity.toContentValues(), null, null);
        }
    }

    /**
     * Writes every column of this stored task back to its row.
     */
    public void save(final ContentResolver cr) {
        cr.update(getUri(), toContentValues(), null, null);
    }

    public void setErrorStatus(final ContentResolver cr) {
        // Only progress_status is written. State, progress counts and the stopped flag stay as
        // they are, and 401 makes isRunning false.
        progressStatus = 401;
        ContentValues values = new ContentValues();
        values.put("progress_status", progressStatus);
        cr.update(getUri(), values, null, null);
    }

    public void addProgressDone(final ContentResolver cr, final long delta) {
        // The running total is written, not the delta, so the row holds the same sum as the field.
        progressDone += delta;
        ContentValues values = new ContentValues();
        values.put("progress_done", progressDone);
        cr.update(getUri(), values, null, null);
    }

    public boolean isRunning() {
        // A stopped flag overrides a running status.
        return (progressStatus == 200
                || progressStatus == 201) && !stopped;
    }

    /**
     * Deletes the records of one entity type. APPLICATIONS also clears the package list, SDCARD
     * also clears the directory list, and ALARMS takes its alarm audio along. When selected, a
     * bare row for the type is inserted again.
     */
    public void removeEntity(final ContentResolver cr, final EntityType type,
            boolean selected) {
        if (type == EntityType.APPLICATIONS) {
            cr.delete(BackupTasks.getPackagesUri(taskId), null, null);
        }
        if (type == EntityType.SDCARD) {
            cr.delete(SdcardDirectoryTable.getDirectoryUri(taskId), null, null);
        }
        if (type == EntityType.ALARMS) {
            // The recursive call handles AUDIO_ALARM with the same selected flag, so a selected
            // ALARMS also gets a fresh AUDIO_ALARM row. That call stops there because its type is
            // not ALARMS.
            removeEntity(cr, EntityType.AUDIO_ALARM, selected);
        }
        cr.delete(BackupTasks.getEntityTypeUri(taskId, type.name()), null,
                null);
        if (selected) {
            ContentValues selectValues = new ContentValues();
            selectValues.put("task_id", taskId);
            selectValues.put("type", type.name());
            cr.insert(EntityTypeTable.CONTENT_URI, selectValues);
        }
    }

    public void setEntitySelected(final ContentResolver cr, final EntityType type,
            boolean selected) {
        // Unlike removeEntity, this keeps package and directory lists and leaves AUDIO_ALARM
        // alone. Deleting first means a selected call replaces the rows the type URI matches
        // instead of adding one more.
        cr.delete(BackupTasks.getEntityTypeUri(taskId, type.name()), null, null);
        if (selected) {
            ContentValues selectValues = new ContentValues();
            selectValues.put("task_id", taskId);
            selectValues.put("type", type.name());
            cr.insert(EntityTypeTable.CONTENT_URI, selectValues);
        }
    }

    /**
     * Returns every entity row of this task, enabled or not; getEnabledEntities differs only by
     * the is_enabled=1 filter.
     */
    public BackupItem[] getEntities(final ContentResolver cr) {
        return EntityTypeTable.fromCursor(cr.query(
                BackupTasks.getEntityTypesUri(taskId),
                EntityTypeTable.COLUMNS, null, null, null));
    }

    public BackupItem[] getEnabledEntities(final ContentResolver cr) {
        return EntityTypeTable.fromCursor(cr.query(
                BackupTasks.getEntityTypesUri(taskId),
                EntityTypeTable.COLUMNS, "is_enabled=1",
                null, null));
    }

    public AppInfo[] getAppInfos(final Context context) {
        Cursor cursor = context.getContentResolver().query(
                BackupTasks.getPackagesUri(taskId),
                ApplicationPackages.columns, null, null, null);
        if (cursor != null) {
            try {
                ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                // Moves before the first row so the loop reads every row from the start.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new AppInfo(cursor));
                }
                return list.toArray(new AppInfo[list.size()]);
            } finally {
                cursor.close();
            }
        }
        // A null cursor yields an empty array rather than null.
        return new AppInfo[] {};
    }

    public void setMaxFileSize(final ContentResolver cr, final long maxFileSize) {
        // Updates the field and only its own column.
        this.maxFileSize = maxFileSize;
        ContentValues values = new ContentValues();
        values.put("entity_sdcard_max_file_size", maxFileSize);
        cr.update(getUri(), values, null, null);
    }

    public FileEntry[] getFileInfos(final Context context) {
        return SdcardDirectoryTable.getDirectoriesForTask(
                context.getContentResolver(), taskId);
    }

    /**
     * Uses all entities, not just enabled ones, joined with a comma and a space; with none it
     * returns an empty string.
     */
    public String getEntityNames(final Context context) {
        BackupItem[] entities = getEntities(context.getContentResolver());
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < entities.length; i++) {
            if (i > 0) {
                res.append(", ");
            }
            res.append(entities[i].getEntityType().getDisplayName(context));
        }
        return res.toString();
    }

    /**
     * The task row's URI, used by each update of the task's own columns.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(BackupTasks.contentUri, taskId);
    }
    
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        // A taskId of 0 becomes a null _id; the conditional boxes the id to Long.
        values.put("_id", taskId == 0 ? null : taskId);
        values.put("is_enabled", enabled ? 1 : 0);
        values.put("is_stopped", stopped ? 1 : 0);
        values.put("display_name", displayName);
        values.put("password", password);
        values.put("is_compress", compressed ? 1 : 0);
        values.put("alarm_hour", alarmHour);
        values.put("alarm_minutes", alarmMinutes);
        values.put("backup_counter", backupCounter);
        values.put("alarm_daysofweek", daysOfWeek.getMask());
        values.put("start_time", startTime);
        values.put("entity_sdcard_max_file_size", maxFileSize);
        values.put("transport_type", transportInfo.type);
        values.put("transport_is_remote",
                transportInfo.remote ? 1 : 0);
        values.put("transport_icon", transportInfo.icon);
        values.put("transport_display_name",
                transportInfo.displayName);
        values.put("transport_description",
                transportInfo.description);
        values.put("transport_config_index",
                transportInfo.configIndex);
        values.put("transport_config", transportInfo.config);
        values.put("progress_state", progressState);
        values.put("progress_status", progressStatus);
        values.put("progress_status_message", progressStatusMessage);
        values.put("progress_length", progressLength);
        values.put("progress_done", progressDone);
        values.put("progress_entity_type", progressEntityType);
        values.put("progress_path", progressPath);
        return values;
    }
    
    /**
     * Exports settings, the transport config as JSON and only the enabled entities; progress
     * fields are left out. is_stopped is written but not read back by the JSON constructor.
     * ClassNotFoundException comes from deserializing the stored config blob. JSONObject.put with
     * null removes the key, so a zero taskId or a null password leaves that key out.
     */
    public JSONObject toJson(final ContentResolver cr) throws IOException,
            ClassNotFoundException, JSONException {
        JSONObject json = new JSONObject();
        json.put("_id", taskId == 0 ? null : taskId);
        json.put("is_enabled", enabled);
        json.put("is_stopped", stopped);
        json.put("display_name", displayName);
        json.put("password", password);
        json.put("is_compress", compressed);
        json.put("alarm_hour", alarmHour);
        json.put("alarm_minutes", alarmMinutes);
        json.put("backup_counter", backupCounter);
        json.put("alarm_daysofweek", daysOfWeek.getMask());
        json.put("start_time", startTime);
        json.put("entity_sdcard_max_file_size", maxFileSize);
        json.put("transport_config", transportInfo.getConfig()
                .toJson());
        BackupItem[] entities = getEnabledEntities(cr);
        JSONArray entityArray = new JSONArray();
        for (BackupItem entity : entities) {
            entityArray.put(entity.toJson());
        }
        // The same key the JSON constructor reads the entries from.
        json.put(BackupItem.class.getSimpleName(), entityArray);
        return json;
    }

    @Override
    public String toString() {
        // Lists every field, including time, which stays 0 unless assigned from outside.
        return "BackupTask [id=" + taskId + ", enabled=" + enabled
                + ", stopped=" + stopped + ", displayName=" + displayName
                + ", password=" + password
                + ", compressed=" + compressed + ", hour=" + alarmHour
                + ", minutes=" + alarmMinutes + ", daysOfWeek=" + daysOfWeek
                + ", backupCounter=" + backupCounter + ", time=" + time
                + ", startTime=" + startTime + ", transportInfo="
                + transportInfo + ", progressState=" + progressState
                + ", progressStatus=" + progressStatus
                + ", progressStatusMessage=" + progressStatusMessage
                + ", progressLength=" + progressLength + ", progressDone="
                + progressDone + ", progressEntity=" + progressEntityType
                + ", progressPath=" + progressPath + "]";
    }

}
