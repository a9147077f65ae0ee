/*
 * Audio table view that selects only rows with is_podcast=1 from the given uri, using the shared
 * audio columns.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

public final class PodcastTable
extends AudioTable {
    public PodcastTable(Uri uri) {
        super(uri);
    }

    @Override
    public final Query getQuery() {
        return new Query(this.getUri(), super.getColumnNames(), "is_podcast=1");
    }
}
