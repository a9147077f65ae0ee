package com.belsanor.backup.provider;

import android.net.Uri;

/**
 * Uses the com.belsanor.backup.data authority, so BackupUri's matcher never matches these URIs.
 */
public final class TransportTypesTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.belsanor.backup.data/transport_types");

    public static final String[] COLUMNS = new String[] { 
        "_id",
        "type",
        "name",
        "icon",
        "is_enabled",
        "disabled_message",
        "count_backup_tasks",
        "count_configs"
    };

}
