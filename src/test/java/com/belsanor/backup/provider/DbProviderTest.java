/*
 * Runs backup tasks through the content provider. A task is inserted, read, changed and deleted. A
 * task left in an older database schema is read back after the helper upgrades it. scheduleAlarm
 * arms the alarm for the enabled task that is due soonest. Every task goes in through insert,
 * which fills in the schedule, the enabled flag and an SD-card location, then keeps the id parsed
 * from the returned URI. Robolectric shadows record the armed alarm, so its time and intent can be
 * read back.
 */
package com.belsanor.backup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DaysOfWeek;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /**
     * days is a day-of-week bit mask handed to DaysOfWeek; 0 gives the task no days at all.
     */
    private BackupTask insert(String name, int hour, int minutes, int days, boolean enabled) throws Exception {
        BackupTask task = new BackupTask();
        task.displayName = name;
        task.alarmHour = hour;
        task.alarmMinutes = minutes;
        task.daysOfWeek = new DaysOfWeek(days);
        task.enabled = enabled;
        SdcardConfig config = new SdcardConfig();
        config.setDirectory("/mnt/sdcard/backups");
        task.transportInfo.setConfig(config);
        Uri uri = cr.insert(BackupTasks.contentUri, task.toContentValues());
        // taskId is set only here, after the insert, and the caller's later loadById, save and
        // getUri calls depend on it.
        task.taskId = ContentUris.parseId(uri);
        return task;
    }

    @Test
    public void backupTaskWithScheduleIsInsertedReadUpdatedAndDeleted() throws Exception {
        // 0x15 has three separate bits set, so the round trip checks that a mask of several days
        // survives storage unchanged.
        long id = insert("Nightly", 23, 15, 0x15, true).taskId;

        BackupTask task = BackupTask.loadById(cr, id);
        assertEquals("Nightly", task.displayName);
        assertEquals(23, task.alarmHour);
        assertEquals(15, task.alarmMinutes);
        assertEquals(0x15, task.daysOfWeek.getMask());
        assertEquals(TransportType.SDCARD, task.getTransportType());
        assertEquals("/mnt/sdcard/backups", task.transportInfo.getConfig().getDirectory());

        task.alarmHour = 6;
        task.daysOfWeek = new DaysOfWeek(0x7f);
        // save updates the same row, found by taskId, instead of inserting a new one.
        task.save(cr);
        task = BackupTask.loadById(cr, id);
        assertEquals(6, task.alarmHour);
        assertEquals(0x7f, task.daysOfWeek.getMask());

        // delete reports exactly one row removed, and loadById then returns null for the missing
        // id.
        assertEquals(1, cr.delete(task.getUri(), null, null));
        assertNull(BackupTask.loadById(cr, id));
    }

    /** A task of a version 18 database (no progress state, max file size or entity count yet) reads back after the upgrade. */
    @Test
    public void taskOfAnOldDatabaseIsReadAfterTheUpgrade() throws Exception {
        // Opening the helper creates the current schema. The column drops and setVersion(18) then
        // make the file look like an older one, so the next provider access runs the upgrade from
        // 18.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("ALTER TABLE backup_tasks DROP COLUMN progress_state");
        db.execSQL("ALTER TABLE backup_tasks DROP COLUMN entity_sdcard_max_file_size");
        db.execSQL("ALTER TABLE entity_type DROP COLUMN count");
        // Only the display name and transport type are given, so every other column takes its
        // default; the row is the first in the fresh table and gets id 1.
        db.execSQL("INSERT INTO backup_tasks (display_name, transport_type) VALUES ('Old', 'SDCARD')");
        db.setVersion(18);
        db.close();

        BackupTask task = BackupTask.loadById(cr, 1);
        assertEquals("Old", task.displayName);
        // No config was stored for this row, yet its config name reads back equal to the display
        // name.
        assertEquals("Old", task.transportInfo.getConfig().getName());
    }

    /** The alarm goes to the enabled task that comes first, not to the first row. */
    @Test
    public void alarmIsArmedForTheSoonestEnabledTask() throws Exception {
        Calendar now = Calendar.getInstance();
        // Hours are offsets from now that wrap past midnight with % 24; at 22:40 "later" falls at
        // 01:40 and "soonest" at 00:40.
        int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
        insert("later", (h + 3) % 24, m, 0x7f, true);
        long soonest = insert("soonest", (h + 2) % 24, m, 0x7f, true).taskId;
        // "disabled" (+1 hour) and "unscheduled" (now, mask 0) would both be due earlier, so
        // choosing either one would fail the id assertion.
        insert("disabled", (h + 1) % 24, m, 0x7f, false);
        insert("unscheduled", h, m, 0, true);

        BackupTasks.scheduleAlarm(context);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The pending intent carries the task id in the TASK_ID extra; 0 is returned if the extra
        // is missing.
        assertEquals(soonest, fired.getLongExtra("com.belsanor.backup.TASK_ID", 0));
        // scheduleAlarm has also written the computed start time to the task row, and the alarm
        // trigger must match that stored value exactly.
        assertEquals(BackupTask.loadById(cr, soonest).startTime, alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() > now.getTimeInMillis());
    }
}
