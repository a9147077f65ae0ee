/*
 * Deletes one backup's directory on remote storage in the background and reports the outcome on
 * the restore list screen. deleteBucket builds a backend from the stored config, connects, logs
 * in, and moves into the entry's path when there is one. It then deletes the backup's directory
 * and turns every outcome into a DeleteBucketResult. onResult either shows a toast for the failure
 * or reloads the list at the same entry.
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

final class DeleteBucketTask extends ProgressTask {
	/**
	 * This is the remote folder holding the backup's directory. When it is null, the delete runs
	 * wherever the connection starts and the refresh receives null.
	 */
	final RemoteFile entry;

	@Override
	protected final Object runInBackground(final Object context,
			final Object... params) {
		return deleteBucket((BackupInfo[]) params);
	}

	@Override
	protected final void onResult(final Context context, final Object r) {
		BucketListRestoreActivity activity = (BucketListRestoreActivity) context;
		DeleteBucketResult result = (DeleteBucketResult) r;
		super.onResult(activity, result);
		// Only IOException and AuthErrorException are caught in deleteBucket. Any other exception
		// escapes it instead of producing a result.
		if (result == null) {
			Toast.makeText(activity, R.string.error_connect_failed,
					Toast.LENGTH_LONG).show();
		} else if (result.code == DeleteBucketResult.DELETE_UNKNOWN_HOST) {
			Toast.makeText(activity, R.string.error_unknown_host,
					Toast.LENGTH_LONG).show();
		} else if (result.code == DeleteBucketResult.DELETE_AUTH_FAILED) {
			Toast.makeText(activity, R.string.error_auth_failed,
					Toast.LENGTH_LONG).show();
		} else if (result.code != DeleteBucketResult.DELETE_SUCCESS) {
			// Code 2 shows the exception's own message, which may be null.
			Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
		} else {
			// On success the list is reloaded for the same entry.
			activity.refreshBuckets(entry);
		}
	}

	final AbstractConfig store;

	public DeleteBucketTask(final BucketListRestoreActivity activity,
			final DialogConfig dialogs, final AbstractConfig store,
			final RemoteFile entry) {
		super(activity, dialogs);
		this.store = store;
		this.entry = entry;
	}

	@SuppressWarnings("deprecation")
	private DeleteBucketResult deleteBucket(final BackupInfo... backup) {
		// Only backup[0] is used, so an empty argument list throws before any connection is made.
		final BackupInfo backupInfo = backup[0];
		DeleteBucketResult result = null;
		StorageBackend storageBackend = null;
		try {
			// A null backend is turned into an IOException, so it reports as code 2 with the
			// exception's message, which new IOException() leaves null.
			storageBackend = StorageFactory.create(store);
			if (storageBackend == null) {
				throw new IOException();
			} else {
				storageBackend.connect();
				storageBackend.ensureLogin();
				if (entry != null) {
					storageBackend.changeDirectory(entry.getPath());
				}
				// A false return also becomes an IOException, so onResult cannot tell a refused
				// delete from a network error.
				if (storageBackend.deleteDirectory(backupInfo.getDir())) {
					storageBackend.disconnect();
					result = new DeleteBucketResult(
							DeleteBucketResult.DELETE_SUCCESS);
				} else {
					throw new IOException();
				}
			}
		} catch (final AuthErrorException aee) {
			result = new DeleteBucketResult(DeleteBucketResult.DELETE_AUTH_FAILED);
		} catch (final IOException e) {
			Log.e("com.example.backup", e.getMessage(), e);
			result = new DeleteBucketResult(e);
		} finally {
			// The finally block disconnects whenever a backend was created and swallows that
			// IOException, so it cannot replace the result already chosen.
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
