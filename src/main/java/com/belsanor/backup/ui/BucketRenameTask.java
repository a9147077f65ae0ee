/*
 * Saves a bucket's backup info to remote storage in the background while the bucket list shows its
 * refreshing state. onPreExecute turns refreshing on. doInBackground connects, logs in, enters the
 * bucket's directory and writes the info. onPostExecute turns refreshing off and reloads the list.
 * The storage backend comes from the caller, and only the first BackupInfo passed to execute is
 * written.
 */
package com.belsanor.backup.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;

import java.io.IOException;

/**
 * Writes a bucket's backup info back into its directory. The bucket list is refreshed whatever the
 * outcome.
 */
final class BucketRenameTask extends AsyncTask {

    /**
     * Only params[0] is read, so an empty argument array throws ArrayIndexOutOfBoundsException
     * before any connection is made.
     */
    private Boolean writeBucketInfo(BackupInfo... params) {
        BackupInfo backup = params[0];
        try {
            storage.connect();
            storage.ensureLogin();
            // writeBackupInfo writes to the current directory, so this change must come first.
            storage.changeDirectory(backup.getDir());
            backup.writeBackupInfo(storage);

            storage.disconnect();
        } catch (IOException ex) {
            Log.e("com.belsanor.backup", ex.getMessage(), ex);
            // A failure returns false. onPostExecute does not read the result and refreshes
            // anyway.
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The arguments are cast to BackupInfo[] before being handed to writeBucketInfo.
        return writeBucketInfo((BackupInfo[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Loading is cleared before the refresh, on success or failure.
        activity.setRefreshing(false);
        activity.refreshBuckets();
    }

    @Override
    protected final void onPreExecute() {
        activity.setRefreshing(true);
    }

    public BucketRenameTask(BucketListActivity activity,
            StorageBackend storage) {
        this.activity = activity;
        this.storage = storage;
    }

    final BucketListActivity activity;
    final StorageBackend storage;
}
