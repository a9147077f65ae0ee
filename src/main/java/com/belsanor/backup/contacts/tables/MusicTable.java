/*
 * Audio table view reading only rows with is_music=1, using the shared audio columns including
 * _id.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

public final class MusicTable
extends AudioTable {
    public MusicTable(Uri uri) {
        super(uri);
    }

    @Override
    public final Query getQuery() {
        return new Query(this.getUri(), super.getColumnNames(), "is_music=1");
    }
}
