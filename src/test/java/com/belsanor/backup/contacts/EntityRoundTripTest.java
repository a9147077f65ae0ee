package com.belsanor.backup.contacts;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.stubs.TableProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Backup then restore of the entities that live in the phone's providers, as the backup and restore runs call them. */
@RunWith(RobolectricTestRunner.class)
public class EntityRoundTripTest {
    private static final Uri RAW = Uri.parse("content://com.android.contacts/raw_contacts");
    private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void contacts() {
        TableProvider contacts = StandIns.provider("contacts;com.android.contacts");
        contacts.define("raw_contacts", "deleted INTEGER DEFAULT 0", "account_type", "account_name");
        String[] data = new String[17];
        for (int i = 1; i <= 15; i++) data[i - 1] = "data" + i;
        data[15] = "mimetype";
        data[16] = "raw_contact_id";
        contacts.define("data", data);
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
        long id = Long.parseLong(resolver.insert(RAW, raw).getLastPathSegment());
        for (String row : rows) {
            String[] parts = row.split("\\|");
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", "vnd.android.cursor.item/" + parts[0]);
            for (int i = 1; i < parts.length; i++) {
                v.put(parts[i].split("=")[0], parts[i].split("=")[1]);
            }
            resolver.insert(DATA, v);
        }
        if (photo != null) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", "vnd.android.cursor.item/photo");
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
            Cursor c = resolver.query(Uri.withAppendedPath(RAW, raw.getLong(0) + "/data"), null, null, null, null);
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder(c.getString(c.getColumnIndex("mimetype")));
                for (int i = 1; i <= 15; i++) {
                    int col = c.getColumnIndex("data" + i);
                    sb.append('|').append(c.getType(col) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(c.getBlob(col)) : c.getString(col));
                }
                rows.add(sb.toString());
            }
            c.close();
            Collections.sort(rows);
            all.add(rows);
        }
        raw.close();
        return all;
    }

    private StorageBackend backup(EntityType type, String password) throws Exception {
        BaseEntity entity = BaseEntity.create(RuntimeEnvironment.getApplication(), type);
        assertTrue(entity.hasItems(TransportType.SDCARD));
        StorageBackend storage = StandIns.storage();
        StandIns.Progress progress = new StandIns.Progress();
        entity.backup(storage, true, password, progress);
        assertEquals(Boolean.TRUE, progress.success);
        new BackupInfo().writeBackupInfo(storage);
        return storage;
    }

    private boolean restore(EntityType type, StorageBackend storage, String password) throws Exception {
        BackupInfo info = new BackupInfo();
        info.load(storage);
        StandIns.Progress progress = new StandIns.Progress();
        BaseEntity.create(RuntimeEnvironment.getApplication(), type).backupWithReporter(storage, true, password, progress, info);
        return progress.success;
    }

    @Test
    public void contactsRoundTrip() throws Exception {
        List<List<String>> before = contactRows();
        assertEquals(2, BaseEntity.create(RuntimeEnvironment.getApplication(), EntityType.CONTACTS).countItems());
        StorageBackend storage = backup(EntityType.CONTACTS, "pw");
        resolver.delete(DATA, "mimetype LIKE '%phone_v2'", null);
        assertTrue(restore(EntityType.CONTACTS, storage, "pw"));
        assertEquals(before, contactRows());
    }

    @Test
    public void wrongPasswordLeavesTheContacts() throws Exception {
        List<List<String>> before = contactRows();
        StorageBackend storage = backup(EntityType.CONTACTS, "pw");
        assertFalse(restore(EntityType.CONTACTS, storage, "wrong"));
        assertEquals(before, contactRows());
    }

    @Test
    public void bookmarksWithIconRoundTrip() throws Exception {
        StandIns.provider("browser;com.android.browser");
        Uri uri = Uri.parse("content://browser/bookmarks");
        ContentValues v = new ContentValues();
        v.put("title", "Example");
        v.put("url", "http://example.com/");
        v.put("favicon", new byte[] {1, 0, 2});
        resolver.insert(uri, v);
        StorageBackend storage = backup(EntityType.BOOKMARKS, null);
        resolver.delete(uri, null, null);
        assertTrue(restore(EntityType.BOOKMARKS, storage, null));
        Cursor c = resolver.query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("http://example.com/", c.getString(c.getColumnIndex("url")));
        assertArrayEquals(new byte[] {1, 0, 2}, c.getBlob(c.getColumnIndex("favicon")));
        assertEquals(1, c.getCount());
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
        File root = StandIns.newStorageRoot();
        assertTrue(restore(EntityType.AUDIO_RINGTONE, storage, "pw"));
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_ringtone=1", null, null);
        assertTrue(c.moveToFirst());
        File restored = new File(root, "Ringtones/bell.ogg");
        assertEquals(restored.getPath(), c.getString(c.getColumnIndex("_data")));
        assertEquals("Bell", c.getString(c.getColumnIndex("title")));
        assertEquals("ring", new String(Files.readAllBytes(restored.toPath())));
    }
}
