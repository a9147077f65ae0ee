package com.belsanor.backup.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.ApplicationEntity;
import com.belsanor.backup.contacts.BackupEntity;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.contacts.BaseEntity;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.model.RestoreAction;

import java.io.IOException;
import java.util.Iterator;

/**
 * Runs one restore pass. It walks the entities listed in the stored backup info, restores each one
 * the action selects, and reports through the listener.
 */
public final class RestoreWorker implements BackupJob {

    private final StorageBackend storage;
    private final RestoreAction action;
    private final Activity activity;
    private final BackupListener listener;

    public RestoreWorker(StorageBackend storage, Activity activity, RestoreAction action, BackupListener listener) {
        this.storage = storage;
        this.activity = activity;
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void execute(CancelSignal signal) {
        try {
            this.storage.connect();
            this.storage.ensureLogin();
            // The bucket path is optional. When it is empty, the bucket filename is entered from
            // the current directory.
            if (!TextUtils.isEmpty(this.action.getBucketPath())) {
                this.storage.changeDirectory(this.action.getBucketPath());
            }
            this.storage.changeDirectory(this.action.getBucketFilename());
            BackupInfo backupInfo = new BackupInfo();
            backupInfo.load(this.storage);
            backupInfo.setDir(this.action.getBucketFilename());
            // One tracker serves every entity. Its per-entity fields are reset inside the loop.
            ProgressTracker taskProgress = new ProgressTracker(signal, this.listener);
            Iterator<BackupEntity> entityIterator = backupInfo.getEntities().iterator();
            while (entityIterator.hasNext()) {
                BackupEntity backupEntity = entityIterator.next();
                if (this.action.hasEntityOfType(backupEntity.getType())) {
                    // Cancellation is checked only between entities. On cancel the storage is
                    // disconnected before onFinished, and if disconnect throws, onFinished is
                    // never called and no summary is sent.
                    if (signal.isCancelled()) {
                        try {
                            this.storage.disconnect();
                            this.listener.onFinished();
                            return;
                        } catch (IOException e) {
                            Log.e("com.belsanor.backup", e.getMessage(), e);
                            return;
                        }
                    }
                    BaseEntity entity = BaseEntity.create(this.activity, backupEntity.getType());
                    if (backupEntity.getType() == EntityType.APPLICATIONS) {
                        ((ApplicationEntity) entity).setActivity(this.activity);
                        ((ApplicationEntity) entity).setRestoreFilter(this.action.getPackageNames());
                    }
                    // Reset per entity so the first progress delta of this entity is not measured
                    // against the previous entity's byte count.
                    taskProgress.currentItem = backupEntity;
                    taskProgress.bytesDone = 0;
                    taskProgress.lastReportedBytes = 0;
                    try {
                        String bucketName = backupEntity.getName();
                        // Login and the full path are redone for every entity, because the
                        // previous entity left the storage inside its own bucket subdirectory.
                        this.storage.ensureLogin();
                        if (!TextUtils.isEmpty(this.action.getBucketPath())) {
                            this.storage.changeDirectory(this.action.getBucketPath());
                        }
                        this.storage.changeDirectory(this.action.getBucketFilename());
                        this.storage.changeDirectory(bucketName);
                        this.listener.onEntityStarted(backupEntity.getType());
                        entity.restore(this.storage, backupInfo.isCompressed(), action.getPassword(), taskProgress, backupInfo);
                    } catch (Exception e) {
                        Log.e("com.belsanor.backup", e.getMessage(), e);
                        this.listener.onError(e.getMessage());
                        return;
                    }
                }
            }
            // Reached only when every selected entity finished without throwing.
            BackupResult backupResult = new BackupResult();
            backupResult.date = backupInfo.getDate();
            backupResult.size = backupInfo.getLength();
            backupResult.name = backupInfo.getName();
            backupResult.location = backupInfo.getDir();
            backupResult.type = backupInfo.getTransportType();
            Iterator summaryIterator = backupInfo.getEntities().iterator();
            while (summaryIterator.hasNext()) {
                BackupEntity resultEntity = (BackupEntity) summaryIterator.next();
                if (this.action.hasEntityOfType(resultEntity.getType())) {
                    // The enabled flag is what the tracker's setSuccess last wrote. Selected
                    // entities land in exactly one of the two lists.
                    if (resultEntity.isEnabled()) {
                        backupResult.getItemList().addType(resultEntity.getType());
                    } else {
                        backupResult.getFailureList().addType(resultEntity.getType());
                    }
                }
            }
            this.listener.onSummary(backupResult);
        } catch (OutOfMemoryError e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
            this.listener.onError(e.getMessage());
        } catch (Exception e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
            this.listener.onError(e.getMessage());
        }
    }
}
