/*
 * Checks whole-entity backup and restore for data the app reads from phone content providers:
 * contacts, media, SD-card folders, and a full scheduled task followed by a restore run from the
 * restore screen. @Before registers a contacts provider with raw_contacts and data tables and adds
 * two raw contacts, one with a photo and one data row for each of many mimetypes. contactRows()
 * turns them into a snapshot taken before the backup and compared after the restore. backup() and
 * restore() call BaseEntity as a run does, writing BackupInfo after the entity, loading it before
 * restoring, and reading success from StandIns.Progress.
 */
package com.belsanor.backup.contacts;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.UserDictionary;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DataEntity;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.model.RestoreAction;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.Entities;
import com.belsanor.backup.service.BackupService;
import com.belsanor.backup.ui.RestoreActivity;
import com.belsanor.backup.stubs.TableProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Backup then restore of the entities that live in the phone's providers, as the backup and restore runs call them. */
@RunWith(RobolectricTestRunner.class)
public class EntityRoundTripTest {
    /**
     * The raw contacts table; its _id values link the data rows below through raw_contact_id.
     */
    private static final Uri RAW = Uri.parse("content://com.android.contacts/raw_contacts");
    private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
    /**
     * One resolver per test instance, the same one the entities under test get from the
     * application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void contacts() {
        // The ';' separates two authorities as in a manifest, so the same provider also answers
        // under com.android.contacts.
        TableProvider contacts = StandIns.provider("contacts;com.android.contacts");
        // deleted defaults to 0, so raw contacts inserted without it count as not deleted.
        contacts.define("raw_contacts", "deleted INTEGER DEFAULT 0", "account_type", "account_name");
        // 17 columns: data1 to data15 at indexes 0 to 14, then mimetype at 15 and raw_contact_id
        // at 16.
        String[] data = new String[17];
        for (int i = 1; i <= 15; i++) data[i - 1] = "data" + i;
        data[15] = "mimetype";
        data[16] = "raw_contact_id";
        contacts.define("data", data);
        // The first contact covers many mimetypes and has a 3-byte photo; the second has only a
        // name and a phone.
        addContact(new byte[] {9, 8, 7}, "name|data1=Ann Lee|data2=Ann|data3=Lee", "phone_v2|data1=555-1|data2=2",
                "phone_v2|data1=555-2|data2=1", "email_v2|data1=ann@example.com|data2=1", "note|data1=likes tea",
                "postal-address_v2|data4=1 Road|data7=London|data2=1", "im|data1=ann@im|data5=5",
                "organization|data1=Acme|data4=CEO", "nickname|data1=Annie", "website|data1=http://ann.example",
                "group_membership|data1=3", "contact_event|data1=2000-01-01|data2=3");
        addContact(null, "name|data1=Bob|data2=Bob", "phone_v2|data1=555-3|data2=3");
    }

    /** A raw contact with data rows "mimetype suffix|column=value|..."; a photo when given. */
    private void addContact(byte[] photo, String... rows) {
        ContentValues raw = new ContentValues();
        raw.putNull("account_name");
        // The new raw contact's id is the last segment of the returned URI, and every data row
        // below refers to it.
        long id = Long.parseLong(resolver.insert(RAW, raw).getLastPathSegment());
        for (String row : rows) {
            // The '|' must be escaped because split takes a regex; the first part is the mimetype
            // suffix, so phone_v2 becomes vnd.android.cursor.item/phone_v2.
            String[] parts = row.split("\\|");
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", "vnd.android.cursor.item/" + parts[0]);
            for (int i = 1; i < parts.length; i++) {
                // Each later part is column=value put as a string, so data2=2 stores "2" in data2.
                v.put(parts[i].split("=")[0], parts[i].split("=")[1]);
            }
            resolver.insert(DATA, v);
        }
        if (photo != null) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", "vnd.android.cursor.item/photo");
            // The photo goes into data15 as a blob, which contactRows prints by its bytes.
            v.put("data15", photo);
            resolver.insert(DATA, v);
        }
    }

    /** Each raw contact's data rows as text, sorted. */
    private List<List<String>> contactRows() {
        List<List<String>> all = new ArrayList<List<String>>();
        Cursor raw = resolver.query(RAW, null, null, null, "_id");
        while (raw.moveToNext()) {
            List<String> rows = new ArrayList<String>();
            // Reads the data rows of one raw contact through the raw_contacts/<id>/data path.
            Cursor c = resolver.query(Uri.withAppendedPath(RAW, raw.getLong(0) + "/data"), null, null, null, null);
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder(c.getString(c.getColumnIndex("mimetype")));
                for (int i = 1; i <= 15; i++) {
                    int col = c.getColumnIndex("data" + i);
                    // Blobs are printed with Arrays.toString so the photo compares by content;
                    // other columns print as strings, and a null prints as "null".
                    sb.append('|').append(c.getType(col) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(c.getBlob(col)) : c.getString(col));
                }
                rows.add(sb.toString());
            }
            c.close();
            // Sorting makes the order of restored rows irrelevant; the raw contacts are still
            // compared one by one in _id order.
            Collections.sort(rows);
            all.add(rows);
        }
        raw.close();
        return all;
    }

    private StorageBackend backup(EntityType type, String password) throws Exception {
        BaseEntity entity = BaseEntity.create(RuntimeEnvironment.getApplication(), type);
        // The entity must report items for the SD-card transport before anything is backed up.
        assertTrue(entity.hasItems(TransportType.SDCARD));
        StorageBackend storage = StandIns.storage();
        StandIns.Progress progress = new StandIns.Progress();
        entity.backup(storage, true, password, progress);
        assertEquals(Boolean.TRUE, progress.success);
        // Written after the entity, because restore() loads it from the same storage.
        new BackupInfo().writeBackupInfo(storage);
        return storage;
    }

    private boolean restore(EntityType type, StorageBackend storage, String password) throws Exception {
        BackupInfo info = new BackupInfo();
        info.load(storage);
        StandIns.Progress progress = new StandIns.Progress();
        // The outcome is read from the progress, so a failure that is reported without an
        // exception still returns false.
        BaseEntity.create(RuntimeEnvironment.getApplication(), type).restore(storage, true, password, progress, info);
        return progress.success;
    }

    @Test
    public void contactsRoundTrip() throws Exception {
        List<List<String>> before = contactRows();
        // Each entry is the end of a mimetype, then data1, then the '|' before data2, which proves
        // the snapshot really holds these rows.
        for (String row : new String[] {"phone_v2|555-1|", "phone_v2|555-2|", "email_v2|ann@example.com|", "note|likes tea|", "phone_v2|555-3|"})
            assertTrue(row, before.toString().contains(row));
        assertEquals(2, BaseEntity.create(RuntimeEnvironment.getApplication(), EntityType.CONTACTS).countItems());
        StorageBackend storage = backup(EntityType.CONTACTS, "pw");
        // Only the phone rows are removed, so the restore has to add them back without duplicating
        // the rows still there for the snapshot to be equal.
        resolver.delete(DATA, "mimetype LIKE '%phone_v2'", null);
        assertTrue(restore(EntityType.CONTACTS, storage, "pw"));
        assertEquals(before, contactRows());
    }

    @Test
    public void wrongPasswordLeavesTheContacts() throws Exception {
        List<List<String>> before = contactRows();
        StorageBackend storage = backup(EntityType.CONTACTS, "pw");
        // With the wrong password the restore returns false and the contacts are exactly as
        // before.
        assertFalse(restore(EntityType.CONTACTS, storage, "wrong"));
        assertEquals(before, contactRows());
    }

    @Test
    public void cancelledContactsBackupStoresNothing() throws Exception {
        StorageBackend storage = StandIns.storage();
        StandIns.Progress progress = new StandIns.Progress();
        // Cancelled before the backup starts, so success must be FALSE and no contacts entry may
        // be stored.
        progress.cancelled = true;
        BaseEntity.create(RuntimeEnvironment.getApplication(), EntityType.CONTACTS).backup(storage, true, "pw", progress);
        assertEquals(Boolean.FALSE, progress.success);
        assertFalse(storage.exists("contacts"));
    }

    /** A wrong password fails the restore of music and of SD-card files (a folder with a sub-folder and a file after it). */
    @Test
    public void wrongPasswordFailsMusicAndSdcardRestores() throws Exception {
        StandIns.provider("media");
        ContentValues v = new ContentValues();
        v.put("title", "Song");
        // is_music marks the row as belonging to the music entity.
        v.put("is_music", 1);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        StorageBackend music = backup(EntityType.AUDIO_MUSIC, "pw");
        StandIns.Progress progress = new StandIns.Progress();
        try {
            // A thrown IOException and a returned failure are both accepted; either way, progress
            // must end as FALSE.
            BaseEntity.create(RuntimeEnvironment.getApplication(), EntityType.AUDIO_MUSIC).restore(music, true, "wrong", progress, new BackupInfo());
        } catch (java.io.IOException expected) {
        }
        assertEquals(Boolean.FALSE, progress.success);

        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        // The folder holds a sub-folder and then a file that sorts after it, so the walk has to
        // come back out of sub before it reaches z.txt.
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "sub/a.txt").toPath(), "a".getBytes());
        Files.write(new File(docs, "z.txt").toPath(), "z".getBytes());
        SdcardEntity sdcard = (SdcardEntity) BaseEntity.create(RuntimeEnvironment.getApplication(), EntityType.SDCARD);
        sdcard.setRoots(new ArrayList(Arrays.asList(docs.getPath())));
        StorageBackend storage = StandIns.storage();
        // The same progress object is reused, and the backup must set success back to TRUE.
        sdcard.backup(storage, true, "pw", progress);
        assertEquals(Boolean.TRUE, progress.success);
        assertTrue(new File(docs, "z.txt").delete());
        // The SD-card restore works without a BackupInfo, so null is passed.
        sdcard.restore(storage, true, "pw", progress, null);
        assertEquals("z", new String(Files.readAllBytes(new File(docs, "z.txt").toPath())));
        try {
            // The catch takes any Exception, so a wrong password that throws some other type fails
            // the assertion instead of escaping the test.
            sdcard.restore(storage, true, "wrong", progress, null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof java.io.IOException);
        }
    }

    /** A task run to the SD card, then the restore screen's run, with every provider entity checked. */
    @Test
    public void taskRunThenRestoreRunRoundTripEveryEntity() throws Exception {
        for (String authorities : new String[] {"browser;com.android.browser", "call_log", "com.android.calendar",
                "user_dictionary", "com.android.alarmclock", "media"})
            StandIns.provider(authorities);
        // The card must be mounted for the task's SD-card transport and for the media files below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), "tune".getBytes());
        File tone = new File(Environment.getExternalStorageDirectory(), "Notifications/tone.ogg");
        tone.getParentFile().mkdirs();
        Files.write(tone.toPath(), "ding".getBytes());
        String media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        String[][] rows = { // uri, then column/value pairs; the first pair is checked after the restore
                {"content://browser/bookmarks", "url", "http://example.com/", "title", "Example"},
                {CallLog.Calls.CONTENT_URI.toString(), "number", "555-9", "type", "1"},
                {"content://com.android.calendar/calendars", "name", "Work"},
                {"content://com.android.calendar/events", "title", "Meeting", "dtstart", "1000"},
                {UserDictionary.Words.CONTENT_URI.toString(), "word", "belsanor", "frequency", "250"},
                {"content://com.android.alarmclock/alarm", "message", "Wake", "hour", "7"},
                {media, "title", "Song", "is_music", "1", "_data", song.getPath()},
                {media, "title", "Beep", "is_alarm", "1", "_data", tone.getPath()},
                {media, "title", "Ding", "is_notification", "1", "_data", tone.getPath()},
                {media, "title", "Talk", "is_podcast", "1", "_data", tone.getPath()},
                {MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), "title", "Pic", "_data", tone.getPath()},
                {MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI.toString(), "name", "Mix"},
                {MediaStore.Audio.Playlists.Members.getContentUri("external", 1).toString(), "audio_id", "1", "play_order", "1"}};
        // Values made only of digits are put as Long and all others as strings, so dtstart 1000
        // becomes 1000L while 555-9 stays text.
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            for (int i = 1; i < row.length; i += 2) {
                if (row[i + 1].matches("\\d+"))
                    v.put(row[i], Long.parseLong(row[i + 1]));
                else
                    v.put(row[i], row[i + 1]);
            }
            // The bookmark also gets a blob favicon, which is checked after the restore.
            if (row[0].contains("bookmarks"))
                v.put("favicon", new byte[] {1, 0, 2});
            resolver.insert(Uri.parse(row[0]), v);
        }
        Application app = RuntimeEnvironment.getApplication();
        SdcardConfig config = new SdcardConfig();
        config.setDirectory(Files.createTempDirectory("backups").toString());
        BackupTask task = new BackupTask();
        task.displayName = "task";
        task.password = "pw";
        task.compressed = true;
        task.transportInfo.setConfig(config);
        // The task row is inserted first because removeEntity, the service and the restore all
        // need its id.
        task.taskId = ContentUris.parseId(resolver.insert(BackupTasks.contentUri, task.toContentValues()));
        EntityType[] types = {EntityType.CONTACTS, EntityType.BOOKMARKS, EntityType.CALL_LOG, EntityType.CALENDAR,
                EntityType.USER_DICTIONARY, EntityType.IMAGES, EntityType.AUDIO_NOTIFICATION, EntityType.AUDIO_PODCAST,
                EntityType.ALARMS, EntityType.AUDIO_MUSIC};
        for (EntityType type : types)
            task.removeEntity(resolver, type, true); // as the chooser's rows do; ALARMS takes AUDIO_ALARM along
        // the chooser's counts come from the same entities
        StringBuilder counts = new StringBuilder();
        // The expected string fixes both the order loadEntities returns and each count, e.g.
        // CONTACTS=2 for the two raw contacts made in @Before.
        for (DataEntity entity : Entities.loadEntities(resolver, task.taskId, "SDCARD"))
            if (entity.selected)
                counts.append(entity.type).append('=').append(entity.count).append(' ');
        assertEquals("CONTACTS=2 CALL_LOG=1 CALENDAR=2 BOOKMARKS=1 USER_DICTIONARY=1 IMAGES=1 AUDIO_MUSIC=3 "
                + "AUDIO_NOTIFICATION=1 AUDIO_PODCAST=1 ALARMS=1 ", counts.toString());

        // The backup runs off the main thread once the service has started with the task id, so
        // the test has to poll.
        Robolectric.buildService(BackupService.class, BackupService.createStartIntent(app, task.taskId)).create().startCommand(0, 1);
        // Polls the stored task up to 1500 times at 20 ms, about 30 s, until progressStatus
        // reaches 300, then expects exactly 400 and uses the status message as the failure text.
        for (int i = 0; i < 1500 && BackupTask.loadById(resolver, task.taskId).progressStatus < 300; i++)
            Thread.sleep(20);
        task = BackupTask.loadById(resolver, task.taskId);
        assertEquals(task.progressStatusMessage, 400, task.progressStatus);

        // The snapshot is taken after the backup, so the restore is compared with what was
        // actually stored.
        List<List<String>> contacts = contactRows();
        resolver.delete(DATA, "mimetype LIKE '%phone_v2'", null);
        for (String[] row : rows)
            resolver.delete(Uri.parse(row[0]), null, null);
        // The media files are removed too, so the restore has to bring back their content, not
        // just their rows.
        assertTrue(song.delete() && tone.delete());
        RestoreAction action = new RestoreAction(config);
        // The restore reads from the bucket the backup run wrote, whose name the task kept in
        // progressPath.
        action.setBucketFilename(task.progressPath);
        action.setPassword("pw");
        for (EntityType type : types)
            action.addEntityMeta(new EntityMeta(-1, type));
        // AUDIO_ALARM is not in the task's list but was backed up along with ALARMS, so it is
        // restored explicitly.
        action.addEntityMeta(new EntityMeta(-1, EntityType.AUDIO_ALARM));
        Activity screen = Screens.start(new Intent(app, RestoreActivity.class).putExtra("com.belsanor.backup.ACTION", action));
        TextView status = (TextView) screen.findViewById(R.id.restore_status);
        // The same 30-second bound; Screens.idle lets posted UI work run, so the status text can
        // change between checks.
        for (int i = 0; i < 1500 && status.getText().toString().equals(app.getString(R.string.restore_running)); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertEquals(app.getString(R.string.restore_finished), status.getText().toString());

        assertEquals(contacts, contactRows());
        for (String[] row : rows) {
            Cursor c = resolver.query(Uri.parse(row[0]), null, null, null, null);
            int found = 0;
            while (c.moveToNext())
                if (row[2].equals(c.getString(c.getColumnIndex(row[1]))) && found++ == 0 && row[0].contains("bookmarks"))
                    assertArrayEquals(new byte[] {1, 0, 2}, c.getBlob(c.getColumnIndex("favicon")));
            // Exactly one match per row, so the restore brought each row back once and did not
            // duplicate it.
            assertEquals(row[0] + " " + row[2], 1, found);
            c.close();
        }
        // The files deleted before the restore have their original content again.
        assertEquals("tune", new String(Files.readAllBytes(song.toPath())));
        assertEquals("ding", new String(Files.readAllBytes(tone.toPath())));
    }

    @Test
    public void ringtoneFileFollowsTheStorageRoot() throws Exception {
        StandIns.provider("media");
        File tone = new File(Environment.getExternalStorageDirectory(), "Ringtones/bell.ogg");
        tone.getParentFile().mkdirs();
        Files.write(tone.toPath(), "ring".getBytes());
        ContentValues v = new ContentValues();
        v.put("_data", tone.getPath());
        v.put("title", "Bell");
        v.put("is_ringtone", 1);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        StorageBackend storage = backup(EntityType.AUDIO_RINGTONE, "pw");
        // The storage root changes between backup and restore.
        File root = StandIns.newStorageRoot();
        assertTrue(restore(EntityType.AUDIO_RINGTONE, storage, "pw"));
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_ringtone=1", null, null);
        assertTrue(c.moveToFirst());
        File restored = new File(root, "Ringtones/bell.ogg");
        // _data now names the file under the new root, and that file holds the old content.
        assertEquals(restored.getPath(), c.getString(c.getColumnIndex("_data")));
        assertEquals("Bell", c.getString(c.getColumnIndex("title")));
        assertEquals("ring", new String(Files.readAllBytes(restored.toPath())));
    }
}
