// Stand-in for the phone's own content providers (contacts, call log, calendar, bookmarks, user
// dictionary, media, alarm clock), which are host parts here. Tests and runs register one instance
// per authority (Robolectric.setupContentProvider / ShadowContentResolver.registerProviderInternal,
// plus a package whose ProviderInfo names the authority, as ContentProviderEntity looks there). It
// keeps what is inserted in an in-memory SQLite database and answers queries. Tables and columns
// are made when first used; define() gives a table real column definitions (e.g. a default).
// A URI path names the table ('/' -> '_'); a trailing number is the row's _id; a number inside the
// path, as in raw_contacts/5/data or external/audio/playlists/5/members, selects the rows of
// table "data" / "external_audio_members" whose raw_contact_id / playlist_id is that number
// (compared as a number, whatever type the column was made with).
package com.belsanor.backup.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every row in an in-memory SQLite database made on first use, and never fails on an unknown
 * column: a write adds each column it names, and a statement SQLite reports a missing column for
 * adds that column and runs again, so a query of an unknown column gives nulls. The phone's
 * contacts provider, by contrast, has a fixed schema and rejects a column outside it.
 */
public class TableProvider extends ContentProvider {
    private static final Pattern NO_COLUMN = Pattern.compile("no such column: (\\w+)");
    private SQLiteDatabase db;

    /** The table, and the column and value the URI selects on (null for none). */
    private static final class Target {
        String table;
        final List<String> columns = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
        }
        return db;
    }

    /** Creates the table with these column definitions (before any row of it is stored). */
    public TableProvider define(String table, String... columnDefs) {
        db().execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + (columnDefs.length > 0 ? ", " + TextUtils.join(", ", columnDefs) : "") + ")");
        return this;
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }

    private Target target(Uri uri) {
        Target t = new Target();
        List<String> seg = new ArrayList<String>(uri.getPathSegments());
        if (!seg.isEmpty() && isNumber(seg.get(seg.size() - 1))) {
            t.columns.add("_id");
            t.values.add(seg.remove(seg.size() - 1));
        }
        for (int i = 1; i < seg.size() - 1; i++) {
            if (isNumber(seg.get(i))) {
                String parent = seg.get(i - 1);
                t.columns.add((parent.endsWith("s") ? parent.substring(0, parent.length() - 1) : parent) + "_id");
                t.values.add(seg.remove(i));
                seg.remove(i - 1);
                break;
            }
        }
        t.table = seg.isEmpty() ? "root" : TextUtils.join("_", seg);
        define(t.table);
        return t;
    }

    private void addColumn(String table, String column) {
        Cursor c = db().rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (c.moveToNext()) {
                if (c.getString(1).equalsIgnoreCase(column)) {
                    return;
                }
            }
        } finally {
            c.close();
        }
        db().execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\"");
    }

    private String where(Target t, String selection) {
        StringBuilder sb = new StringBuilder();
        for (String column : t.columns) {
            sb.append(sb.length() > 0 ? " AND " : "").append("CAST(").append(column).append(" AS INTEGER) = ?");
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(sb.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private String[] args(Target t, String[] selectionArgs) {
        List<String> args = new ArrayList<String>(t.values);
        if (selectionArgs != null) {
            for (String a : selectionArgs) {
                args.add(a);
            }
        }
        return args.toArray(new String[args.size()]);
    }

    /** Runs the statement, adding each column SQLite reports missing (a query of a new column gives nulls). */
    private interface Statement<T> {
        T run();
    }

    private <T> T withColumns(String table, Statement<T> statement) {
        for (;;) {
            try {
                return statement.run();
            } catch (SQLiteException e) {
                Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!m.find()) {
                    throw e;
                }
                addColumn(table, m.group(1));
            }
        }
    }

    @Override
    public Cursor query(Uri uri, final String[] projection, String selection, String[] selectionArgs, final String sortOrder) {
        final Target t = target(uri);
        final String where = where(t, selection);
        final String[] args = args(t, selectionArgs);
        return withColumns(t.table, new Statement<Cursor>() {
            public Cursor run() {
                return db().query("\"" + t.table + "\"", projection, where, args, null, null, sortOrder);
            }
        });
    }

    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        // The type is built from the table name, so it need not match the phone's own types: an
        // item of contacts/5 gives vnd.android.cursor.item/contacts here, where ContactsContract
        // uses vnd.android.cursor.item/contact.
        return (t.columns.contains("_id") ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + t.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Target t = target(uri);
        final ContentValues row = new ContentValues(values);
        for (int i = 0; i < t.columns.size(); i++) {
            if (!t.columns.get(i).equals("_id")) {
                row.put(t.columns.get(i), t.values.get(i));
            }
        }
        for (String column : row.keySet()) {
            addColumn(t.table, column);
        }
        long id = db().insert("\"" + t.table + "\"", null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        for (String column : values.keySet()) {
            addColumn(t.table, column);
        }
        return db().update("\"" + t.table + "\"", values, where(t, selection), args(t, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final Target t = target(uri);
        final String where = where(t, selection);
        final String[] args = args(t, selectionArgs);
        return withColumns(t.table, new Statement<Integer>() {
            public Integer run() {
                return db().delete("\"" + t.table + "\"", where, args);
            }
        });
    }
}
