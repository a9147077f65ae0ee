/*
 * Lists one remote folder in the background and fills the activity's adapter with an up entry,
 * backup entries and plain folder entries. onPreExecute clears the adapter and shows a wait text.
 * doInBackground calls loadBuckets, which connects through StorageFactory, lists the folder and
 * probes each visible subdirectory for backup info. onPostExecute turns the BucketListResult code
 * into a toast, a dialog or the filled list. Failures are carried back as codes rather than
 * thrown, so the UI thread decides what to show.
 */
package com.belsanor.backup.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.contacts.BackupInfo;

import java.io.IOException;
import java.util.ArrayList;

final class BucketListLoadTask extends AsyncTask {
	final BucketListBackupActivity activity;
	private final AbstractConfig connectionInfo;

	/**
	 * The single argument is the folder to list, or null for the directory the connection starts
	 * in.
	 */
	protected final Object doInBackground(Object... objects) {
		return loadBuckets((RemoteFile[])objects);
	}

	protected final void onPostExecute(final Object result) {
		final BucketListResult res = (BucketListResult)result;
		((TextView) activity.getListView()
				.getEmptyView())
				.setText(R.string.bucket_entity_list_empty);
		BucketListBackupActivity.setRefreshing(activity, false);
		// A null result gets the same handling as a connection failure: a toast, then the screen
		// closes.
		if (res == null) {
			Toast.makeText(activity.getApplicationContext(), R.string.error_connect_failed, Toast.LENGTH_LONG)
					.show();
			activity.finish();
		} else if (res.code == 514) {
			activity.showDialog(12);
		} else if (res.code != 0) {
			int msgId;
			switch (res.code) {
			 case 513:
				 msgId = R.string.error_unknown_host;
				 break;
			 default:
				 msgId = R.string.error_connect_failed;
				 break;
			}
			Toast.makeText(activity.getApplicationContext(), msgId, Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			// Entries are added one by one, then sorted once the whole list is in.
			if (res.entries != null) {
				for (final ListEntry b: (ArrayList<ListEntry>) res.entries) {
					activity.adapter.add(b);
				}
				activity.adapter.sort(new ListEntryComparator());
			}
			activity.updateTitle();
		}
	}


	public BucketListLoadTask(final BucketListBackupActivity activity, final AbstractConfig connectionInfo) {
		this.activity = activity;
		this.connectionInfo = connectionInfo;
	}

	private BucketListResult loadBuckets(RemoteFile... params) {
		StorageBackend storage = null;
		// Only the first argument is used; a null parent skips the directory change and adds no up
		// entry.
		RemoteFile parent = params[0];
		ArrayList<RemoteFile> files;
		try {
			storage = StorageFactory.create(this.connectionInfo);
			if (storage == null)
				throw new IOException();
			storage.connect();
			storage.ensureLogin();
			if (parent != null) {
				storage.changeDirectory(parent);
			}
			// This is recorded before listing, so it is set even when the listing below fails.
			activity.selectedBucket = parent;

			files = storage.listFiles();
			if (files == null)
				throw new IOException();
		}  catch (AuthErrorException ae) {
			return new BucketListResult(this, 514);
		} catch (IOException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
			return new BucketListResult(this, 512);
		} finally {
			if (storage != null) {
				try {
					storage.disconnect();
				} catch (IOException ignore) {}
			}
		}

		final ArrayList<ListEntry> result = new ArrayList<ListEntry>();
		if (parent != null) {
			RemoteFile f;
			// The up entry gets the last folder on the activity's stack, or null when the stack is
			// empty.
			if (!activity.buckets.isEmpty()) {
				f = (RemoteFile) activity.buckets.get(activity.buckets.size() - 1);
			} else {
				f = null;
			}
			result.add(new UpEntry(activity, f));
		}
		for (RemoteFile bf: files) {
			// Only visible directories are considered; plain files and hidden directories produce
			// no entry.
			if (bf.isDirectory()&& !bf.isHidden()) {
				try {
					// For each directory the session is re-checked, moved back to the parent and
					// into the directory, then disconnected in the finally before the backup info
					// is read.
					storage.ensureLogin();
					if (parent != null) {
						storage.changeDirectory(parent);
					}
					storage.changeDirectory(bf.getName());
				} catch (AuthErrorException ae) {
					return new BucketListResult(this, 514);
				} catch (Exception e) {
					Log.e("com.belsanor.backup", e.getMessage(), e);
					return new BucketListResult(this, 512);
				} finally {
					if (storage != null) {
						try {
							storage.disconnect();
						} catch (IOException ignore) {}
					}
				}
				BackupInfo bucket = new BackupInfo();
				// A directory whose backup info cannot be loaded is listed as a plain FolderEntry
				// instead of being dropped.
				try {
					bucket.load(storage);
				} catch(Exception e) {
					result.add(new FolderEntry(activity, bf));
					continue;
				}
				// The directory name is kept on the info next to the loaded data.
				bucket.setDir(bf.getName());
				result.add(new BucketEntry(activity, bucket));
			}
		}

		return new BucketListResult(this, result);
	}

	protected final void onPreExecute() {
		// This runs before the background work: it shows refreshing and the wait text, and empties
		// the adapter so old entries never mix with new ones.
		BucketListBackupActivity.setRefreshing(activity, true);
		((TextView) activity
				.getListView().getEmptyView())
				.setText(R.string.txt_wait);
		activity.adapter.clear();
	}

	protected final void onCancelled() {
		// A cancelled load leaves the list empty rather than half filled.
		BucketListBackupActivity.setRefreshing(activity, false);
		activity.adapter.clear();
	}
}
