/*
 * Audio table view restricted to rows with is_notification=1, read with the full shared audio
 * projection.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

public final class NotificationTable
extends AudioTable {
    public NotificationTable(Uri uri) {
        super(uri);
    }

    @Override
    public final Query getQuery() {
        return new Query(this.getUri(), super.getColumnNames(), "is_notification=1");
    }
}
