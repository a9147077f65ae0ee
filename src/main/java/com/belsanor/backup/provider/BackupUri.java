/*
 * Wraps a content URI for the com.belsanor.backup.entry authority and classifies it once, in the
 * constructor, against a shared static UriMatcher. The match code then drives every other method.
 * getMimeType reports a dir or item type, and getTableName picks the SQLite table. getSelection
 * turns ids and segments of the path into WHERE conditions, and notifyUriChanged notifies
 * observers of the URI and, for single rows, of their collection. Paths under backup_tasks/# reach
 * child tables (entity_type, aplication_package, sdcard_directory) by task id.
 */
package com.belsanor.backup.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.util.QueryBuilder;

import java.util.Map;

final class BackupUri {

    /**
     * Shared by all instances; it is filled once in the static block and only read afterwards,
     * through match.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        // Unregistered URIs match as NO_MATCH, so getMimeType and getTableName throw and
        // getSelection returns an empty builder.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks", 101);
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#", 102); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#/entity_type", 103); // id
        // # matches a numeric segment and * any segment; backup_tasks/5/entity_type/CONTACTS
        // matches 104 with segments [backup_tasks, 5, entity_type, CONTACTS], which getSelection
        // reads by position.
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#/entity_type/*", 104); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#/enabled/entity_type", 105); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#/aplication_package", 106); // id
        // Since # needs digits, the literal transport_types cannot match 102 or 103 and lands
        // here.
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/transport_types/*", 107); // type

        URI_MATCHER.addURI("com.belsanor.backup.entry", "entity_type", 201);
        URI_MATCHER.addURI("com.belsanor.backup.entry", "entity_type/#", 202); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "aplication_package", 301);
        URI_MATCHER.addURI("com.belsanor.backup.entry", "aplication_package/#", 302); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#/sdcard_directory", 401); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "backup_tasks/#/sdcard_directory/#", 402); // id

        URI_MATCHER.addURI("com.belsanor.backup.entry", "transport_config", 501);
        URI_MATCHER.addURI("com.belsanor.backup.entry", "transport_config/#", 503); // id
        URI_MATCHER.addURI("com.belsanor.backup.entry", "transport_config/transport_types/*", 502); // type
    }

    private final Uri uri;
    private final int matchCode;

    BackupUri(Uri uri) {
        this.uri = uri;
        this.matchCode = URI_MATCHER.match(uri);
    }

    /**
     * Child paths such as backup_tasks/#/entity_type report the child table's dir type; any code
     * not listed, NO_MATCH included, raises IllegalArgumentException.
     */
    final String getMimeType() {
        String mimeType = null;
        switch(matchCode) {
            case 101:
            case 107:
                mimeType = "vnd.android.cursor.dir/vnd.com.belsanor.backup.entry.backup_tasks";
                break;
            case 103:
            case 104:
            case 105:
            case 201:
                mimeType = "vnd.android.cursor.dir/vnd.com.belsanor.backup.entry.entity_type";
                break;
            case 202:
                mimeType = "vnd.android.cursor.item/vnd.com.belsanor.backup.entry.entity_type";
                break;
            case 301:
            case 106:
                mimeType = "vnd.android.cursor.dir/vnd.com.belsanor.backup.entry.aplication_package";
                break;
            case 302:
                mimeType = "vnd.android.cursor.item/vnd.com.belsanor.backup.entry.aplication_package";
                break;
             case 102:
                mimeType = "vnd.android.cursor.item/vnd.com.belsanor.backup.entry.backup_tasks";
                break;
             case 401:
                mimeType = "vnd.android.cursor.dir/vnd.com.belsanor.backup.entry.sdcard_directory";
                break;
             case 402:
                mimeType = "vnd.android.cursor.item/vnd.com.belsanor.backup.entry.sdcard_directory";
                break;
             case 501:
             case 502:
                 mimeType = "vnd.android.cursor.dir/vnd.com.belsanor.backup.entry.transport_config";
                 break;
             case 503:
                 mimeType = "vnd.android.cursor.item/vnd.com.belsanor.backup.entry.transport_config";
                 break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return mimeType;
    }

    /**
     * Returns null, so no projection mapping is supplied; toString prints it as null.
     */
    static Map getProjectionMap() {
        return null;
    }

    /**
     * Like getMimeType, it throws for any code it does not list.
     */
    final String getTableName() {
        String tableName = null;

        switch(matchCode) {
            case 101:
            case 102:
            case 107:
                tableName = "backup_tasks";
                break;

            case 103:
            case 104:
            case 105:
            case 201:
            case 202:
                tableName = "entity_type";
                break;

            case 106:
            case 301:
            case 302:
                tableName = "aplication_package";
                break;

            case 401:
            case 402:
                tableName = "sdcard_directory";
                break;

            case 501:
            case 502:
            case 503:
                tableName = "transport_config";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return tableName;
    }


    /**
     * 201, 301 and codes not listed, such as 101 or 501, add no condition, so every row of the
     * table is selected.
     */
    final QueryBuilder getSelection() {
        QueryBuilder queryBuilder = new QueryBuilder();

        switch(matchCode) {
            case 102:
                // parseId reads the last segment, so backup_tasks/5 gives _id = 5.
                queryBuilder.appendNumber("_id", "=", ContentUris.parseId(uri));
                break;
            case 202:
                queryBuilder.appendNumber("_id", "=", ContentUris.parseId(uri));
                break;
            case 302:
                queryBuilder.appendNumber("_id", "=", ContentUris.parseId(uri));
                break;
            case 103:
            case 106:
                // Segment 1 is the task id, so backup_tasks/5/aplication_package filters task_id =
                // 5; # has already required digits there.
                queryBuilder.appendNumber("task_id", "=", Long.parseLong(uri.getPathSegments().get(1)));
                break;
            case 104:
                queryBuilder.appendNumber("task_id", "=", Long.parseLong(uri.getPathSegments().get(1)));
                // Segment 3 is the type name from the * position.
                queryBuilder.appendPlaceholder("type", "=", uri.getPathSegments().get(3));
                break;
            case 105:
                queryBuilder.appendNumber("task_id", "=", Long.parseLong(uri.getPathSegments().get(1)));
                // Keeps enabled rows of the task and leaves out the AUDIO_ALARM type.
                queryBuilder.appendNumber("is_enabled", "=", 1L);
                queryBuilder.appendPlaceholder("type", "<>", EntityType.AUDIO_ALARM.name());
                break;

            case 201:
            case 301:
                break;

            case 401:
                queryBuilder.appendNumber("task_id", "=", Long.parseLong(uri.getPathSegments().get(1)));
                break;

            case 402:
                // For backup_tasks/5/sdcard_directory/9, parseId gives 9, the directory row id;
                // the task id is not filtered.
                queryBuilder.appendNumber("_id", "=", ContentUris.parseId(uri));
                break;
                
            case 107:
                // In backup_tasks/transport_types/X, segment 2 is X.
                queryBuilder.appendPlaceholder("transport_type", "=", uri.getPathSegments().get(2));
                break;
                
            case 502:
                queryBuilder.appendPlaceholder("type", "=", uri.getPathSegments().get(2));
                break;

            case 503:
                queryBuilder.appendNumber("_id", "=", ContentUris.parseId(uri));
                break;
        }

        return queryBuilder;
    }

    /**
     * The uri parameter, not the field, supplies the task id for 402 and the final notification.
     */
    final void notifyUriChanged(Context context, Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();

        switch(matchCode) {
            case 102:
                // A single-row change also notifies the collection URI, so observers of the list
                // refresh.
                contentResolver.notifyChange(BackupTasks.contentUri, null);
                break;
            case 202:
                contentResolver.notifyChange(EntityTypeTable.CONTENT_URI, null);
                break;
            case 302:
                contentResolver.notifyChange(ApplicationPackages.contentUri, null);
                break;

            case 402:
                // Segment 1 of the uri is the task id, so that task's directory list is notified.
                contentResolver.notifyChange(SdcardDirectoryTable.getDirectoryUri(Long.parseLong(uri.getPathSegments().get(1))), null);
                break;

            case 503:
                contentResolver.notifyChange(TransportConfigTable.CONTENT_URI, null);
                break;
        }

        // Runs for every match code, after any collection notification.
        contentResolver.notifyChange(uri, null);
    }

    @Override
    public final String toString() {
        final StringBuilder s = new StringBuilder();
        s.append("SqlArguments");
        s.append(" [uri=").append(uri);
        s.append(", match=").append(matchCode);
        s.append(", projectionMap=").append(getProjectionMap());
        s.append(", tableName=").append(getTableName());
        s.append(", whereClause=").append(getSelection().build(null));
        s.append("]");
        return s.toString();
    }

}
