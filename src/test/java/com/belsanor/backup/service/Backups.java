/*
 * Builds and runs one backup end to end in tests. It stores an enabled, compressed task that
 * carries the given password and transport config through the BackupTasks provider. It then
 * attaches one enabled BackupItem per requested entity type and one SD-card directory row per
 * folder, all keyed by the id the insert returned. Finally it executes service.BackupTask for that
 * id on the calling thread, with a cancel signal that never fires.
 */
package com.belsanor.backup.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupItem;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.SdcardDirectoryTable;

/** Test side: makes a backup the way a task run does (a saved task run by service.BackupTask). */
public final class Backups {
    /**
     * Only static helpers; the private constructor stops instantiation.
     */
    private Backups() {
    }

    /** Saves a task to the config with these entities (SD-card files: the folders given) and runs it. */
    public static void run(Context context, AbstractConfig config, String password, String[] folders,
            EntityType... types) throws Exception {
        ContentResolver cr = context.getContentResolver();
        com.belsanor.backup.data.BackupTask task = new com.belsanor.backup.data.BackupTask();
        task.enabled = true;
        task.displayName = "task";
        task.password = password;
        task.compressed = true;
        task.transportInfo.setConfig(config);
        // The task row has to exist first, because its id, parsed from the returned URI, keys the
        // entity rows and directory rows added below.
        long id = ContentUris.parseId(cr.insert(BackupTasks.contentUri, task.toContentValues()));
        for (EntityType type : types) {
            BackupItem item = new BackupItem();
            item.taskId = id;
            item.type = type.name();
            item.enabled = true;
            cr.insert(BackupTasks.getEntityTypesUri(id), item.toContentValues());
        }
        for (String folder : folders) {
            SdcardDirectoryTable.saveDirectory(cr, id, folder);
        }
        // The anonymous signal returns false on every call, so the run is never cancelled.
        new BackupTask(context, id).execute(new CancelSignal() {
            public boolean isCancelled() {
                return false;
            }
        });
    }
}
