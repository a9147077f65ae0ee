/*
 * Backs up a provider table with one column of each ColumnType, then restores it as on a phone
 * whose external storage root has changed. AllTypes maps column names to types; StandIns supplies
 * the provider, the storage backend and the new root; and TableBackup writes rows with backup()
 * and brings them back with deleteAndRestore(). Restore needs the BackupInfo that was written to
 * the same storage and then loaded from it. The second test covers the failure paths: a query with
 * no provider throws and stores nothing, and a cancelled restore leaves the existing rows.
 */
package com.belsanor.backup.contacts;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.tables.BaseTable;
import com.belsanor.backup.db.TableBackup;
import com.belsanor.backup.types.ColumnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Each ColumnType through a table stream: TableBackup.backup, then deleteAndRestore on a phone with another storage root. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTypeTest {
    /** Column c_<type> is of that type, _id LONG, any other UNKNOWN. */
    static final class AllTypes extends BaseTable {
        /**
         * The authority matches the one the tests register with StandIns.provider, so the table
         * can only be queried after that call.
         */
        AllTypes() {
            super("content://standin.types/rows");
        }

        public ColumnType getColumnType(String column) {
            // The suffix is upper-cased into an enum name, so c_extfile maps to EXTFILE; a suffix
            // that names no ColumnType would make valueOf throw IllegalArgumentException.
            return column.startsWith("c_") ? ColumnType.valueOf(column.substring(2).toUpperCase(Locale.ROOT))
                    : column.equals("_id") ? ColumnType.LONG : ColumnType.UNKNOWN;
        }

        public String[] getColumnNames() {
            // The column other falls to UNKNOWN and is expected back unchanged, so only c_skip is
            // dropped by the backup.
            return new String[] {"_id", "c_int", "c_long", "c_string", "c_blob", "c_extfile", "c_extdata", "c_skip", "other"};
        }
    }

    @Test
    public void eachTypeRoundTripsThroughATableStream() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        StandIns.provider("standin.types");
        AllTypes table = new AllTypes();
        String oldRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A real file under the old root, so the EXTFILE column has to carry the file's content
        // and not just its path.
        File tone = new File(oldRoot, "Ringtones/bell.ogg");
        tone.getParentFile().mkdirs();
        Files.write(tone.toPath(), "ring".getBytes());
        ContentValues row = new ContentValues();
        row.put("c_int", 7);
        // 1L << 40 is 1099511627776, beyond int range, so a LONG value that an int would truncate
        // is checked.
        row.put("c_long", 1L << 40);
        row.put("c_string", "text");
        // The zero byte inside the blob checks that the value is not cut at the first 0.
        row.put("c_blob", new byte[] {1, 2, 0, 3});
        row.put("c_extfile", tone.getPath());
        // The EXTDATA path has no file behind it; only its root is expected to be rewritten.
        row.put("c_extdata", oldRoot + "/DCIM/a.jpg");
        row.put("c_skip", "x");
        row.put("other", "u");
        resolver.insert(table.getUri(), row);
        // A second row with only a null string, which checks that nulls survive and that a missing
        // EXTFILE stays null.
        ContentValues nulls = new ContentValues();
        nulls.putNull("c_string");
        resolver.insert(table.getUri(), nulls);

        StorageBackend storage = StandIns.storage();
        new TableBackup(resolver, table).backup(storage, true, "pw", null);
        // Written after the table, so the info loaded before the restore describes this backup.
        new BackupInfo().writeBackupInfo(storage);

        // The storage root changes after the backup, so the restore has to move paths from the old
        // root to this one.
        File newRoot = StandIns.newStorageRoot();
        BackupInfo info = new BackupInfo();
        info.load(storage);
        assertTrue(new TableBackup(resolver, table).deleteAndRestore(storage, true, "pw", null, info));

        // Sorted by _id, so the full row comes first and the null row second.
        Cursor c = resolver.query(table.getUri(), null, null, null, "_id");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(7, c.getInt(c.getColumnIndex("c_int")));
        assertEquals(1L << 40, c.getLong(c.getColumnIndex("c_long")));
        assertEquals("text", c.getString(c.getColumnIndex("c_string")));
        assertArrayEquals(new byte[] {1, 2, 0, 3}, c.getBlob(c.getColumnIndex("c_blob")));
        File restored = new File(newRoot, "Ringtones/bell.ogg");
        assertEquals(restored.getPath(), c.getString(c.getColumnIndex("c_extfile")));
        assertEquals("ring", new String(Files.readAllBytes(restored.toPath())));
        // EXTDATA keeps its relative part under the new root even though no file was copied for
        // it.
        assertEquals(newRoot + "/DCIM/a.jpg", c.getString(c.getColumnIndex("c_extdata")));
        assertTrue("SKIP is not stored", c.isNull(c.getColumnIndex("c_skip")));
        assertEquals("u", c.getString(c.getColumnIndex("other")));
        c.moveToNext();
        assertTrue(c.isNull(c.getColumnIndex("c_string")));
        // A null EXTFILE stays null instead of becoming a path under the new root.
        assertTrue(c.isNull(c.getColumnIndex("c_extfile")));
        c.close();
    }

    @Test
    public void cancelWhileReadingLeavesTheRowsAndAFailedQueryStoresNothing() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        StorageBackend storage = StandIns.storage();
        try {
            new TableBackup(resolver, new AllTypes()).backup(storage, false, null, null); // no provider yet
            fail();
        } catch (java.io.IOException expected) {
        }
        // The failed query must not leave a rows entry behind in the storage.
        assertFalse(storage.exists("rows"));
        StandIns.provider("standin.types");
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put("c_string", "row" + i);
            resolver.insert(new AllTypes().getUri(), row);
        }
        new TableBackup(resolver, new AllTypes()).backup(storage, false, null, null);
        StandIns.Progress cancelled = new StandIns.Progress();
        // Cancelled before the restore starts, so deleteAndRestore returns false and both existing
        // rows must still be there.
        cancelled.cancelled = true;
        assertFalse(new TableBackup(resolver, new AllTypes()).deleteAndRestore(storage, false, null, cancelled, new BackupInfo()));
        Cursor c = resolver.query(new AllTypes().getUri(), null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
