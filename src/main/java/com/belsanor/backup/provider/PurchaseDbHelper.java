/*
 * Opens purchase.db and creates its history and purchased tables. Each table supplies its own SQL,
 * which runs only when it is not null.
 */
package com.belsanor.backup.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class PurchaseDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 3;
    private static final String MULTI_DELIMITER = "//";

    public PurchaseDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Creation goes through onUpgrade with oldVersion 0, the only value for which both
        // getCreateSql methods return SQL.
        onUpgrade(db, 0, 23);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String message = "Upgrading from version " + oldVersion + " to " + newVersion;

        executeStatements(db, HistoryTable.getCreateSql(oldVersion));
        executeStatements(db, PurchasedTable.getCreateSql(oldVersion));
    }

    /**
     * A null sql is ignored. Text containing "//" is split into separate statements because
     * execSQL runs one statement per call.
     */
    private static void executeStatements(SQLiteDatabase db, String sql) {
        if (sql != null) {
            if (sql.contains(MULTI_DELIMITER)) {
                String[] statements = sql.split(MULTI_DELIMITER);

                for (String statement : statements) {
                    db.execSQL(statement);
                }
            } else {
                db.execSQL(sql);
            }
        }
    }
}
