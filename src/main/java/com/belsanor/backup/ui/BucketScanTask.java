/*
 * Scans the storage's current directory for backups in the background and streams each one into
 * the bucket list. Every non-hidden subdirectory is entered and its BackupInfo loaded, then the
 * scan steps back to the parent. Each backup goes through publishProgress, so onProgressUpdate
 * adds it to the adapter on the UI thread. onPreExecute clears the list and shows a wait message.
 * onPostExecute restores the empty-list text, stops the refresh indicator and sorts the list.
 */
package com.belsanor.backup.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class BucketScanTask extends AsyncTask {

    private Boolean scanBackups() {
        ArrayList files = null;
        try {
            storage.connect();
            storage.ensureLogin();
            files = storage.listFiles();
            // A null listing is treated like a connection error, so both end the scan with false.
            if (files == null) {
                throw new IOException();
            }
        } catch (IOException ex) {
            // onPostExecute ignores this result. A failed scan still stops the refresh indicator
            // and leaves the cleared list empty.
            return Boolean.valueOf(false);
        }
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            RemoteFile rd = (RemoteFile) iterator.next();
            if (rd.isDirectory() && !rd.isHidden()) {
                try {
                    storage.ensureLogin();
                    storage.changeDirectory(rd.getName());
                } catch (IOException ex) {
                    // A directory that cannot be entered is skipped, and the scan continues with
                    // the rest.
                    continue;
                }
                BackupInfo backup = new BackupInfo();
                try {
                    backup.load(storage);
                    storage.toParentDirectory();
                } catch (Exception ex) {
                    Log.e("com.belsanor.backup", ex.getMessage(), ex);
                    continue;
                }
                backup.setDir(rd.getName());
                // The array becomes the varargs values itself, which is why onProgressUpdate can
                // cast them to BackupInfo[].
                publishProgress(new BackupInfo[] { backup });
            }
        }

        return Boolean.valueOf(true);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return scanBackups();
    }

    @Override
    protected final void onPostExecute(Object result) {
        ListView listView = activity.getListView();
        if (listView != null) {
            TextView textView = (TextView) listView.getEmptyView();
            if (textView != null) {
                textView.setText(R.string.bucket_entity_list_empty);
            }
        }
        activity.setRefreshing(false);

        // Sorting happens once, at the end. Rows appear in listing order during the scan and
        // reorder on completion.
        if (activity.adapter != null) {
            activity.adapter.sort(new BucketDateComparator());
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.setRefreshing(true);
        ListView listView = activity.getListView();
        if (listView != null) {
            TextView textView = (TextView) listView.getEmptyView();
            if (textView != null) {
                textView.setText(R.string.txt_wait);
            }
        }

        if (activity.adapter != null) {
            activity.adapter.clear();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        BackupInfo backup = ((BackupInfo[]) values)[0];
        if (activity.adapter != null) {
            activity.adapter.add(backup);
        }
    }

    BucketScanTask(BucketListActivity activity,
            StorageBackend storage) {
        this.activity = activity;
        this.storage = storage;
    }

    final BucketListActivity activity;
    final StorageBackend storage;
}
