/*
 * Async loader for the share list screen. onPreExecute shows progress and clears the adapter. The
 * background step connects to the SMB server named by the given config and lists its entries.
 * onPostExecute turns the outcome into list rows, dialog 1, or a toast followed by finishing the
 * activity as cancelled. Checked failures become status codes in a SmbShareLoadResult instead of
 * being thrown.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.SmbStorage;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.error.ServerException;
import com.belsanor.backup.config.SmbConfig;

import java.io.IOException;
import java.util.ArrayList;

import jcifs.smb.SmbFile;

final class SmbShareLoadTask extends AsyncTask {
    final UpdateBackupTaskSmbShareListActivity activity;

    private SmbShareLoadResult loadShares(SmbConfig... configs)
    {
        // Only the first config is used, so execute must be given at least one.
        SmbConfig config = configs[0];
        SmbStorage storage = null;
        try {
            storage = new SmbStorage(config);
            storage.connect();

            ArrayList fileList = storage.listFiles();
            if (fileList == null) {
                // A null listing is treated like an I/O failure and gives status 200.
                throw new IOException();
            }

            ArrayList smbShareList = new ArrayList();

            for (RemoteFile file : (ArrayList<RemoteFile>) fileList) {
                // Each remote path becomes a jcifs SmbFile; a malformed path throws
                // MalformedURLException, which is an IOException and so also ends as 200.
                smbShareList.add(new SmbFile(file.getPath()));
            }

            return new SmbShareLoadResult(this, smbShareList);
        } catch (ServerException e) {
            return new SmbShareLoadResult(this, 201);
        } catch (AuthErrorException e) {
            // Authentication failure carries a localized message, and onPostExecute answers it
            // with dialog 1.
            return new SmbShareLoadResult(this, e.localize(activity.getApplicationContext()));
        } catch (IOException e) {
            Log.e("com.example.backup", e.getMessage(), e);
            return new SmbShareLoadResult(this, 200);
        } finally {
            // Disconnect runs on every return path, and its own IOException is swallowed so it
            // cannot replace the result already chosen.
            if (storage != null) {
                try {
                    storage.disconnect();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) 
    {
        // The varargs array must be an SmbConfig[] at runtime, or this cast fails.
        return this.loadShares((SmbConfig[])params);
    }

    @Override
    protected final void onPostExecute(Object loaded) 
    {
        SmbShareLoadResult result = (SmbShareLoadResult)loaded;
        activity.showProgress(false);
        if (result != null) {
            // Status 202 (authentication failure) shows dialog 1 and keeps the activity open.
            if (result.status == 202) {
                activity.showDialog(1);
            } else if (result.status == 0 && result.shares != null) {
                for (SmbFile file : (ArrayList<SmbFile>) result.shares) {
                	activity.adapter.add(new SmbShareItem(activity, file));
                }
            } else {
                // Status 201 (server error) reports an unknown host, while 200 and any other code
                // report a failed connection.
                if (result.status == 201) {
                    Toast.makeText(activity.getApplicationContext(), R.string.error_unknown_host,
                                   Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity.getApplicationContext(), R.string.error_connect_failed,
                                   Toast.LENGTH_LONG).show();
                }
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        } else {
            // A null result is treated as a connection failure.
            Toast.makeText(activity.getApplicationContext(), R.string.error_connect_failed,
                           Toast.LENGTH_LONG).show();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.showProgress(true);
        activity.adapter.clear();
    }

    @Override
    protected final void onCancelled() {
        // Cancelling hides the progress shown by onPreExecute, because onPostExecute does not run
        // after a cancel.
        activity.showProgress(false);
    }

    SmbShareLoadTask(UpdateBackupTaskSmbShareListActivity activity) {
        this.activity = activity;
    }
}
