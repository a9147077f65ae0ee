/*
 * Audio table view selecting rows with is_ringtone=1, with the shared audio columns and this
 * table's uri.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

public final class RingtoneTable
extends AudioTable {
    public RingtoneTable(Uri uri) {
        super(uri);
    }

    @Override
    public final Query getQuery() {
        return new Query(this.getUri(), super.getColumnNames(), "is_ringtone=1");
    }
}
