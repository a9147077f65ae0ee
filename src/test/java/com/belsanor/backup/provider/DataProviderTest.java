/*
 * Checks the entity rows that an FTP backup task lists through Entities.loadEntities: one row per
 * EntityType except AUDIO_ALARM, each with the task's enabled and selected flags and a display
 * name. The task is first inserted through the BackupTasks provider so it gets an id, and SDCARD
 * is chosen with removeEntity before the rows are read.
 */
package com.belsanor.backup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Environment;

import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DataEntity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /** What an FTP task can back up: every kind but the alarm audio (it rides with the alarms), with the task's choice selected. */
    @Test
    public void entityRowsOfATaskListEveryKindWithItsChoice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        BackupTask task = new BackupTask();
        task.transportInfo.setConfig(new FtpConfig());
        // The id comes from the URI of the inserted row, and removeEntity and loadEntities both
        // key on it.
        task.taskId = ContentUris.parseId(cr.insert(BackupTasks.contentUri, task.toContentValues()));
        // Passing true marks SDCARD as chosen, and the row reads it back as selected, while
        // CONTACTS stays unselected.
        task.removeEntity(cr, EntityType.SDCARD, true);

        // Rows are keyed by type name, so a type listed twice would collapse into one entry and
        // show up as a smaller count.
        Map<String, DataEntity> rows = new HashMap<String, DataEntity>();
        for (DataEntity row : Entities.loadEntities(cr, task.taskId, task.transportInfo.type))
            rows.put(row.type, row);

        // With every kind but one listed, the count is one less than the number of EntityType
        // values.
        assertEquals(EntityType.values().length - 1, rows.size());
        assertFalse(rows.containsKey(EntityType.AUDIO_ALARM.name()));
        assertTrue(rows.get("SDCARD").enabled);
        assertTrue(rows.get("SDCARD").selected);
        assertFalse(rows.get("CONTACTS").selected);
        assertEquals("Contacts", rows.get("CONTACTS").name);
        // the packages URI of this authority has no task segment and no rows here
        assertNull(cr.query(Uri.parse("content://com.belsanor.backup.data/aplication_package"), null, null, null, null));
    }
}
