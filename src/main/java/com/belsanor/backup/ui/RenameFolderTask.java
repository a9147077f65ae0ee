/*
 * Renames an entry inside a remote folder in the background and, on success, reloads that folder's
 * listing. renameFolder connects, enters the folder and asks the backend to rename the old name to
 * the new one. A false return from the backend is treated like an I/O error. onResult shows a
 * toast for each status, using the exception text for status 2.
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

final class RenameFolderTask extends ProgressTask {

	final AbstractConfig connectionInfo;
	/**
	 * This is the folder holding the entry being renamed; it is both entered before the rename and
	 * refreshed afterwards.
	 */
	final RemoteFile folder;

	@Override
	protected final Object runInBackground(final Object owner, final Object... params) {
		return renameFolder((String[]) params);
	}

	@Override
	protected final void onResult(final Context owner, final Object data) {
		final BucketListBackupActivity activity = (BucketListBackupActivity) owner;
		final RenameFolderResult result = (RenameFolderResult) data;
		super.onResult(activity, result);
		if (result == null) {
			Toast.makeText(activity,
				R.string.error_connect_failed,
				Toast.LENGTH_LONG)
			.show();
		} else {
			// Any status other than 1, 3 and 4 shows the stored message, which for status 2 is the
			// exception text.
			if (result.status == 4)
				Toast.makeText(activity, R.string.error_unknown_host, Toast.LENGTH_LONG).show();
			else if (result.status == 3)
				Toast.makeText(activity, R.string.error_auth_failed, Toast.LENGTH_LONG).show();
			else if (result.status != 1)
				Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
			else {
				activity.refreshBuckets(folder);
			}
		}
	}

	public RenameFolderTask(final BucketListBackupActivity activity, final DialogConfig config, final AbstractConfig connectionInfo, final RemoteFile folder) {
		super(activity, config);
		this.connectionInfo = connectionInfo;
		this.folder = folder;
	}

	private RenameFolderResult renameFolder(String... params) {
		StorageBackend storage = null;
		// The parameters are the current name, then the new name; fewer than two strings throw
		// ArrayIndexOutOfBoundsException.
		String oldFolderName = params[0];
		String newFolderName = params[1];
		try {
			storage = StorageFactory.create(this.connectionInfo);
			if (storage == null)
				throw new IOException();
			storage.connect();
			storage.ensureLogin();
			// With a null folder, the rename happens in the directory the connection starts in.
			if (folder != null) {
				storage.changeDirectory(folder.getPath());
			}
			if (storage.rename(oldFolderName, newFolderName)) {
				storage.disconnect();
				return new RenameFolderResult(1);
			} else {
				// A false return is turned into an IOException so it takes the same logging and
				// status 2 path as other I/O failures.
				throw new IOException();
			}
		} catch (AuthErrorException ae) {
			// An auth failure maps to status 3, and the finally disconnects on every path.
			return new RenameFolderResult(3);
		} catch (IOException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
			return new RenameFolderResult(e);
		} finally {
			if (storage != null) {
				try {
					storage.disconnect();
				} catch (IOException ignore) {}
			}
		}
	}

}
