/*
 * Runs a content resolver query that asks only for the _id column and returns the size of the
 * resulting cursor.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Counts the rows behind a content URI; 0 when the provider gives no cursor.
 */
public final class RowCounter {

	private RowCounter() {
	}

	public static int count(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
