package com.belsanor.backup.types;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.db.DbFieldValue;
import com.belsanor.backup.util.DataStreams;
import com.belsanor.backup.util.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Value codec of the table backup: how a column's cell is read from the provider, written to and
 * read from the table stream, and put back into ContentValues. Each value in the stream is a null
 * flag followed by the value. UNKNOWN columns are kept as text; SKIP columns are never stored.
 * EXTFILE and EXTDATA hold a path on the phone's storage, remapped on restore from the backup's
 * roots to this device's; EXTFILE also stores the file itself, as a separate uncompressed file
 * beside the table stream, named by the value's "file" extra.
 */
public enum ColumnType {
    UNKNOWN, SKIP, INT, LONG, STRING, BLOB, EXTFILE, EXTDATA;

    private static final String EXTRA_FILE = "file";

    public DbFieldValue readValue(Cursor cursor, int index) {
        if ((this == SKIP) || cursor.isNull(index)) {
            return new DbFieldValue(null, 0);
        }
        switch (this) {
        case INT:
            return new DbFieldValue(Integer.valueOf(cursor.getInt(index)), 4);
        case LONG:
            return new DbFieldValue(Long.valueOf(cursor.getLong(index)), 8);
        case BLOB:
            byte[] blob = cursor.getBlob(index);
            return new DbFieldValue(blob, blob.length);
        case EXTFILE:
            String path = cursor.getString(index);
            return new DbFieldValue(path, path.length() + new File(path).length());
        default:
            String text = cursor.getString(index);
            return new DbFieldValue(text, text.length());
        }
    }

    public void writeToBackup(StorageBackend storage, String key, DbFieldValue value, TaskProgress progress) throws IOException {
        if ((this == EXTFILE) && (value.getValue() != null) && new File((String) value.getValue()).isFile()) {
            String path = (String) value.getValue();
            String name = FileUtils.uniqueFileName(path);
            storage.copyTo(path, name, false, key, progress);
            value.putExtra(EXTRA_FILE, name);
        }
    }

    public void writeValue(DataOutputStream out, DbFieldValue value) throws IOException {
        if (this == SKIP) {
            return;
        }
        Object o = value.getValue();
        out.writeBoolean(o == null);
        if (o == null) {
            return;
        }
        switch (this) {
        case INT:
            out.writeInt(((Integer) o).intValue());
            break;
        case LONG:
            out.writeLong(((Long) o).longValue());
            break;
        case BLOB:
            out.writeInt(((byte[]) o).length);
            out.write((byte[]) o);
            break;
        case EXTFILE:
            out.writeUTF((String) o);
            DataStreams.writeNullableString(out, value.getExtra(EXTRA_FILE));
            break;
        default:
            out.writeUTF((String) o);
        }
    }

    public DbFieldValue readValue(DataInputStream in, BackupInfo info) throws IOException {
        if ((this == SKIP) || in.readBoolean()) {
            return new DbFieldValue(null, 0);
        }
        switch (this) {
        case INT:
            return new DbFieldValue(Integer.valueOf(in.readInt()), 4);
        case LONG:
            return new DbFieldValue(Long.valueOf(in.readLong()), 8);
        case BLOB:
            byte[] blob = new byte[in.readInt()];
            in.readFully(blob);
            return new DbFieldValue(blob, blob.length);
        case EXTFILE:
        case EXTDATA:
            String path = in.readUTF();
            if ((info != null) && (info.getExternalPath() != null)) {
                path = FileUtils.replaceRoot(path, info.getExternalPath(), info.getRootPath());
            }
            DbFieldValue value = new DbFieldValue(path, path.length());
            if (this == EXTFILE) {
                value.putExtra(EXTRA_FILE, DataStreams.readNullableString(in));
            }
            return value;
        default:
            String text = in.readUTF();
            return new DbFieldValue(text, text.length());
        }
    }

    /**
     * The file goes back uncompressed, as writeToBackup stored it, whatever the archive flag of
     * the table streams.
     */
    public void restoreValue(StorageBackend storage, boolean zipEnabled, String key, DbFieldValue value, TaskProgress progress) throws IOException {
        if ((this == EXTFILE) && (value.getValue() != null) && (value.getExtra(EXTRA_FILE) != null)) {
            storage.download(value.getExtra(EXTRA_FILE), (String) value.getValue(), false, key, progress);
        }
    }

    public void fillValues(ContentValues values, String column, DbFieldValue value) {
        Object o = value.getValue();
        if (this == SKIP) {
            return;
        } else if (o == null) {
            values.putNull(column);
        } else if (o instanceof Integer) {
            values.put(column, (Integer) o);
        } else if (o instanceof Long) {
            values.put(column, (Long) o);
        } else if (o instanceof byte[]) {
            values.put(column, (byte[]) o);
        } else {
            values.put(column, (String) o);
        }
    }

    /**
     * Called for each field once its row is inserted; no type has work left at that point.
     */
    public void applyValue(DbFieldValue value) {
    }
}
