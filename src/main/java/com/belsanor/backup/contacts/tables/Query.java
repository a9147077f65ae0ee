/*
 * Bundles the arguments of a ContentResolver query so a table can describe what to read and a
 * caller can run it later.
 */
package com.belsanor.backup.contacts.tables;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class Query {
    public final Uri uri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    public Query(Uri uri, String[] projection, String selection) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        // Selection arguments and sort order are always null from this constructor, so rows come
        // in the provider's own order.
        this.selectionArgs = null;
        this.sortOrder = null;
    }

    public final Cursor runQuery(ContentResolver contentResolver) {
        // The caller owns the returned Cursor and must close it; it may also be null.
        return contentResolver.query(this.uri, this.projection, this.selection, this.selectionArgs, this.sortOrder);
    }
}
