/*
 * Creates a named folder under a given parent on the remote storage in the background and reports
 * the outcome on the bucket list screen. createFolder connects, changes into the parent and
 * refuses a name that already exists. Otherwise it makes the folder and enters it to get its
 * RemoteFile. onResult maps the status to a toast or, on success, stacks and opens the new folder.
 * Statuses are 1 for success, 2 for an I/O failure, 3 for an auth failure and 5 for a taken name.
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
import com.belsanor.backup.error.DirectoryExistsException;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

final class CreateFolderTask extends ProgressTask {

	final AbstractConfig connectionInfo;
	final RemoteFile parent;

	@Override
	protected final Object runInBackground(final Object owner, final Object... params) {
		return createFolder((String[]) params);
	}

	@Override
	protected final void onResult(final Context owner, final Object rawResult) {
		final BucketListBackupActivity activity = (BucketListBackupActivity) owner;
		final CreateFolderResult result = (CreateFolderResult) rawResult;
		super.onResult(activity, result);
		if (result == null) {
			Toast.makeText(activity, R.string.error_connect_failed, Toast.LENGTH_LONG)
				.show();
		} else {
			// Statuses 4, 3 and 5 each get their own message; any other non-success status, such
			// as 2 from an I/O error, shows the generic cannot-create message.
			if (result.status == 4)
				Toast.makeText(activity, R.string.error_unknown_host, Toast.LENGTH_LONG).show();
			else if (result.status == 3)
				Toast.makeText(activity, R.string.error_auth_failed, Toast.LENGTH_LONG).show();
			else if (result.status == 5)
				Toast.makeText(activity, R.string.error_directory_isexist, Toast.LENGTH_LONG).show();
			else if (result.status != 1)
				Toast.makeText(activity, R.string.error_directory_create_unable, Toast.LENGTH_LONG).show();
			else {
				// The folder is pushed onto the stack before the refresh, the same way
				// FolderEntry.open opens a folder.
				activity.buckets.add(result.folder);
				activity.refreshBuckets(result.folder);

			}
		}
	}

	public CreateFolderTask(final BucketListBackupActivity activity, final DialogConfig config, final AbstractConfig connectionInfo, final RemoteFile parent) {
		super(activity, config);
		this.connectionInfo = connectionInfo;
		this.parent = parent;
	}

	private CreateFolderResult createFolder(String... params) {
		StorageBackend storage = null;
		// Only the first parameter is read, as the new folder's name.
		String folderName = params[0];
		try {
			storage = StorageFactory.create(this.connectionInfo);
			if (storage == null)
				throw new IOException();
			storage.connect();
			storage.ensureLogin();
			// With a null parent, the folder is created in the directory the connection starts in.
			if (parent != null) {
				storage.changeDirectory(parent.getPath());
			}
			// The name is checked before creating so that a taken name is reported as status 5; a
			// DirectoryExistsException from makeDirectory maps to the same status.
			if (storage.exists(folderName)) {
				return new CreateFolderResult(5);
			} else {
				storage.makeDirectory(folderName);
				// Changing into the new folder means getRootEntry is read from inside it, and that
				// entry is what the activity opens.
				storage.changeDirectory(folderName);
				RemoteFile folder = storage.getRootEntry();
				storage.disconnect();
				return new CreateFolderResult(folder);
			}
		} catch (AuthErrorException ae) {
			return new CreateFolderResult(3);
		} catch(DirectoryExistsException se) {
			return new CreateFolderResult(5);
		} catch (IOException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
			return new CreateFolderResult(2);
		} finally {
			// The finally disconnects on every path, including after the early returns.
			if (storage != null) {
				try {
					storage.disconnect();
				} catch (IOException ignore) {}
			}
		}
	}

}
