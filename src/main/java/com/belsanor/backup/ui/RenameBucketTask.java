/*
 * Writes a BackupInfo back to its directory on the remote storage off the UI thread, then reports
 * the outcome on BucketListRestoreActivity. runInBackground hands the params to renameBucket. That
 * method opens a fresh backend from config, changes into entry's path and then into the info's own
 * directory, writes there, and maps failures to a RenameBucketResult code. onResult turns that
 * code into a toast, or on success reloads the list for entry.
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
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

final class RenameBucketTask extends ProgressTask {
  @Override
  protected final Object runInBackground(final Object context,
      final Object... params) {
    // The params array must really be a BackupInfo[]; an Object[] holding BackupInfo items would
    // throw ClassCastException.
    return renameBucket((BackupInfo[])params);
  }
  
  @Override
  protected final void onResult(final Context context, final Object r) {
    // The context passed in must be a BucketListRestoreActivity, or the cast throws.
    BucketListRestoreActivity activity = (BucketListRestoreActivity) context;
    RenameBucketResult result = (RenameBucketResult)r;
    super.onResult(activity, result);
    if (result == null) {
      Toast.makeText(activity, R.string.error_connect_failed,
          Toast.LENGTH_LONG).show();
    } else if (result.code == RenameBucketResult.RENAME_UNKNOWN_HOST) {
      Toast.makeText(activity, R.string.error_unknown_host,
          Toast.LENGTH_LONG).show();
    } else if (result.code == RenameBucketResult.RENAME_AUTH_FAILED) {
      Toast.makeText(activity, R.string.error_auth_failed,
          Toast.LENGTH_LONG).show();
    } else if (result.code != RenameBucketResult.RENAME_SUCCESS) {
      // Code 2 shows the exception's own message, which may be null.
      Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
    } else {
      // On success the list is reloaded for the same entry.
      activity.refreshBuckets(entry);
    }
  }
  
  final AbstractConfig config;
  
  /**
   * Folder the bucket lives under; when it is null, the bucket directory is entered from wherever
   * the backend starts.
   */
  final RemoteFile entry;
  
  public RenameBucketTask(
      final BucketListRestoreActivity activity,
      final DialogConfig dialogConfig, final AbstractConfig config,
      final RemoteFile entry) {
    super(activity, dialogConfig);
    this.config = config;
    this.entry = entry;
  }
  
  @SuppressWarnings("deprecation")
  private RenameBucketResult renameBucket(final BackupInfo... backup) {
    // Read before the try, so an empty array throws out of the task instead of becoming a result.
    final BackupInfo backupInfo = backup[0];
    RenameBucketResult result = null;
    StorageBackend storageBackend = null;
    try {
      storageBackend = StorageFactory.create(config);
      if (storageBackend == null) {
        // A missing backend becomes an IOException, which is caught below as code 2 with a null
        // message.
        throw new IOException();
      } else {
        storageBackend.connect();
        storageBackend.ensureLogin();
        if (entry != null) {
          storageBackend.changeDirectory(entry.getPath());
        }
        storageBackend.changeDirectory(backupInfo.getDir());
        backupInfo.writeBackupInfo(storageBackend);
        storageBackend.disconnect();
        result = new RenameBucketResult(
            RenameBucketResult.RENAME_SUCCESS);
      }
    } catch (final AuthErrorException aee) {
      // Auth failures map to code 3 here, ahead of the general handler that would give code 2.
      result = new RenameBucketResult(
          RenameBucketResult.RENAME_AUTH_FAILED);
    } catch (final Exception e) {
      Log.e("com.example.backup", e.getMessage(), e);
      result = new RenameBucketResult(e);
    } finally {
      // Disconnect errors are swallowed, so they cannot replace the result already chosen.
      if (storageBackend != null) {
        try {
          storageBackend.disconnect();
        } catch (final IOException e) {
        }
      }
    }
    return result;
  }
}
