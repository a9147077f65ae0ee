/*
 * Deletes a named directory on remote storage in the background and reports the outcome on the
 * backup list screen. runInBackground passes the String arguments to deleteFolder. That method
 * builds a backend from connectionInfo, connects, logs in, enters the folder's path when a folder
 * is set, and deletes the name, mapping each outcome to a DeleteFolderResult. onResult lets the
 * ProgressTask base handle the result first, then shows a toast for a failure or reloads the
 * folder.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

/**
 * Runs deleteDirectory on a name inside folder and reloads that folder when the call returns true.
 */
final class DeleteFolderTask extends ProgressTask {

    /**
     * Connection settings handed to StorageFactory to build the backend for this delete.
     */
    final AbstractConfig connectionInfo;
    final RemoteFile folder;

    @Override
    protected final Object runInBackground(final Object owner, final Object... params) {
        return deleteFolder((String[]) params);
    }

    @Override
    protected final void onResult(final Context owner, final Object rawResult) {
        final BucketListBackupActivity activity = (BucketListBackupActivity) owner;
        final DeleteFolderResult result = (DeleteFolderResult) rawResult;
        super.onResult(activity, result);
        if (result == null) {
            Toast.makeText(activity, R.string.error_connect_failed, Toast.LENGTH_LONG)
                    .show();
        } else if (result.status == 4) {
            Toast.makeText(activity, R.string.error_unknown_host, Toast.LENGTH_LONG).show();
        } else if (result.status == 3) {
            Toast.makeText(activity, R.string.error_auth_failed, Toast.LENGTH_LONG).show();
        } else if (result.status != 1) {
            // Any status other than 1, 3 and 4 uses the failure's exception message as the toast
            // text.
            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
        } else {
            // The same folder is reloaded and the navigation stack is left unchanged.
            activity.refreshBuckets(folder);
        }
    }

    public DeleteFolderTask(final BucketListBackupActivity activity, final DialogConfig config, final AbstractConfig connectionInfo, final RemoteFile folder) {
        super(activity, config);
        this.connectionInfo = connectionInfo;
        this.folder = folder;
    }
    /**
     * Only params[0] is read, so an empty argument array throws before any connection is made.
     */
    private DeleteFolderResult deleteFolder(String... params) {
        StorageBackend storage = null;
        // params[0] is the entry name, relative to folder, or to where the connection starts when
        // folder is null.
        String folderName = params[0];
        try {
            storage = StorageFactory.create(this.connectionInfo);
            // A null backend is turned into an IOException, so it reports as status 2 with the
            // message of new IOException(), which is null.
            if (storage == null)
                throw new IOException();
            storage.connect();
            storage.ensureLogin();
            if (folder != null) {
                storage.changeDirectory(folder.getPath());
            }
            // A false return is turned into an IOException, so it reports as status 2.
            if (storage.deleteDirectory(folderName)) {
                // On success the result is returned after this disconnect. The finally block still
                // runs and discards any IOException from its own disconnect.
                storage.disconnect();
                return new DeleteFolderResult(1);
            } else {
                throw new IOException();
            }
        } catch (AuthErrorException ae) {
            // Authentication failures report as 3 and carry no message.
            return new DeleteFolderResult(3);
        } catch (IOException e) {
            // The failure is logged with its stack trace before being wrapped, so the toast shows
            // only the message.
            Log.e("com.belsanor.backup", e.getMessage(), e);
            return new DeleteFolderResult(e);
        } finally {
            // This runs on every path, including the returns above, whenever a backend was
            // created; a null backend skips it.
            if (storage != null) {
                try {
                    storage.disconnect();
                } catch (IOException ignore) {}
            }
        }
    }
}
