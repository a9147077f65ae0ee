/*
 * Deletes one backup directory on remote storage in the background and removes it from the bucket
 * list. deleteBucket connects, logs in, deletes the backup's directory and disconnects. It returns
 * the same BackupInfo on success or null on any IOException. showProgress turns the activity's
 * refreshing indicator on, and onResult turns it off and drops the returned entry from the
 * adapter.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

final class BucketDeleteTask extends ProgressTask {

    private BackupInfo deleteBucket(BackupInfo... params) {
        BackupInfo backup = params[0];
        try {
            storage.connect();
            storage.ensureLogin();
            // A false return becomes an IOException, so it shares the logging and null-result path
            // with connection errors.
            if (!storage.deleteDirectory(backup.getDir())) {
                throw new IOException();
            }
            storage.disconnect();
        } catch (IOException ex) {
            Log.e("com.belsanor.backup", ex.getMessage(), ex);
            backup = null;
        }
        return backup;
    }

    @Override
    protected final Object runInBackground(Object target, Object... params) {
        return (deleteBucket((BackupInfo[]) params));
    }

    @Override
    protected final void showProgress(Context context) {
        super.showProgress(((BucketListActivity) (context)));
        activity.setRefreshing(true);
    }

    @Override
    protected final void onResult(Context context, Object result) {
        BucketListActivity activity1 = (BucketListActivity) (context);
        BackupInfo result1 = (BackupInfo) result;
        super.onResult(activity1, result1);

        activity.setRefreshing(false);
        // A null result marks failure, so the list keeps the entry.
        if (result1 != null && activity.adapter != null) {
            activity.adapter.remove(result1);
        }
    }

    public BucketDeleteTask(BucketListActivity activity,
            StorageBackend storage, BucketListActivity target,
            DialogConfig config) {
        super(target, config);
        this.activity = activity;
        this.storage = storage;
    }

    final BucketListActivity activity;
    final StorageBackend storage;
}
