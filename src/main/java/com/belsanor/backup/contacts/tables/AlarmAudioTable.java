/*
 * Audio table view limited to rows flagged as alarms, using the shared audio column set and this
 * table's own uri.
 */
package com.belsanor.backup.contacts.tables;

import android.net.Uri;

public final class AlarmAudioTable
extends AudioTable {
    public AlarmAudioTable(Uri uri) {
        super(uri);
    }

    @Override
    public final Query getQuery() {
        return new Query(this.getUri(), super.getColumnNames(), "is_alarm=1");
    }
}
