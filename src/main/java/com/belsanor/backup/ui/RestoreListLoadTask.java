/*
 * Fills BucketListRestoreActivity's list for one remote directory. onPreExecute clears the adapter
 * and sets the refreshing state. doInBackground connects a fresh backend from config and lists the
 * given directory. It turns each visible subdirectory into a BucketRow when its backup info loads,
 * or into a FolderRow when it does not, with a leading ParentFolderRow when a parent is given. On
 * the UI thread, onPostExecute either adds and sorts the rows and updates the title, or shows
 * dialog 18 on an auth failure, or shows a toast and finishes the activity on any other failure.
 */
package com.belsanor.backup.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.contacts.BackupInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the rows for one remote directory off the UI thread. The code in the returned LoadResult
 * decides what onPostExecute does.
 */
final class RestoreListLoadTask extends
	AsyncTask<RemoteFile, Integer, LoadResult> {

    @Override
    protected final LoadResult doInBackground(
	    final RemoteFile... parentBucket) {
	return loadEntries(parentBucket);
    }

    /**
     * The empty text is set back to the list-empty text first, so an empty successful result shows
     * it instead of the wait text.
     */
    @Override
    protected final void onPostExecute(final LoadResult result) {
	((TextView) activity.getListView().getEmptyView())
		.setText(R.string.bucket_entity_list_empty);
	// Loading is switched off before branching, so every outcome ends the refresh state.
	BucketListRestoreActivity.setRefreshing(activity, false);
	// A null result counts as a connection failure and closes the activity.
	if (result == null) {
	    Toast.makeText(activity.getApplicationContext(),
		    R.string.error_connect_failed, Toast.LENGTH_LONG)
		    .show();
	    activity.finish();
	} else if (result.code == LoadResult.LOAD_BUCKET_AUTH_ERROR) {
	    // Unlike the other failures, an auth error keeps the activity open and only asks for
	    // dialog 18.
	    activity.showDialog(18);
	} else if (result.code != LoadResult.LOAD_BUCKET_SUCCESS) {
	    int errorId;
	    switch (result.code) {
	    // LoadResult defines no 513. Code 512 and any unrecognised code get the generic
	    // connect-failed message.
	    case 513:
		errorId = R.string.error_unknown_host;
		break;
	    case LoadResult.LOAD_BUCKET_GENERAL_ERROR:
	    default:
		errorId = R.string.error_connect_failed;
	    }
	    Toast.makeText(activity.getApplicationContext(),
		    errorId, Toast.LENGTH_LONG).show();
	    activity.finish();
	} else {
	    if (result.entries != null) {
		for (ListRow entry: (ArrayList<ListRow>) result.entries) {
		    activity.adapter.add(entry);
		}
		// Rows are sorted only after all of them are added. The parent row comes first, then
		// backups, then plain folders.
		activity.adapter.sort(new ListRowComparator());
	    }
	    // The title is updated on success even when entries is null.
	    activity.updateTitle();
	}
    }

    @Override
    protected final void onPreExecute() {
	// Old rows are cleared and the wait text is shown until the load finishes or is cancelled.
	BucketListRestoreActivity.setRefreshing(activity, true);
	((TextView) activity.getListView().getEmptyView())
		.setText(R.string.txt_wait);
	activity.adapter.clear();
    }

    @Override
    protected final void onCancelled() {
	// A cancelled load leaves an empty list and turns the loading state off.
	BucketListRestoreActivity.setRefreshing(activity, false);
	activity.adapter.clear();
    }

    /**
     * State shared with the activity: doInBackground writes selectedBucket and reads buckets,
     * while the adapter and views are touched only from the UI callbacks.
     */
    final BucketListRestoreActivity activity;

    private final AbstractConfig config;

    public RestoreListLoadTask(
	    final BucketListRestoreActivity activity,
	    final AbstractConfig config) {
	this.activity = activity;
	this.config = config;
    }

    @SuppressWarnings("deprecation")
    private LoadResult loadEntries(final RemoteFile... bucket) {
	// The varargs array needs at least one element. A null parent adds no ".." row.
	final RemoteFile parentBucket = bucket[0];
	StorageBackend storageBackend = null;
	ArrayList<RemoteFile> list;
	try {
	    // Every load opens its own backend from config.
	    storageBackend = StorageFactory.create(config);
	    if (storageBackend == null) {
		// A missing backend is turned into an IOException, so it is reported as a general error
		// (512).
		throw new IOException();
	    } else {
		storageBackend.connect();
		storageBackend.ensureLogin();
		if (parentBucket != null) {
		    storageBackend.changeDirectory(parentBucket);
		}
		// selectedBucket is assigned here on the background thread, not on the UI thread.
		activity.selectedBucket = parentBucket;
		// A null listing becomes an IOException, so it is reported as a general error, like other
		// I/O failures.
		list = storageBackend.listFiles();
		if (list == null) {
		    throw new IOException();
		}
	    }
	} catch (final AuthErrorException aee) {
	    // Only auth and I/O failures are mapped here; any other exception leaves doInBackground
	    // unhandled.
	    return new LoadResult(this,
					 LoadResult.LOAD_BUCKET_AUTH_ERROR);
	} catch (final IOException e) {
	    Log.e("com.example.backup", e.getMessage(), e);
	    return new LoadResult(this,
		    LoadResult.LOAD_BUCKET_GENERAL_ERROR);
	} finally {
	    if (storageBackend != null) {
		try {
		    storageBackend.disconnect();
		} catch (final IOException e) {
		}
	    }
	}
	// The ".." row points at the entry now on top of the bucket stack, or at null when the stack
	// is empty.
	ArrayList<ListRow> entries = new ArrayList<ListRow>();
	if (parentBucket != null) {
	    RemoteFile previousFolder = null;
	    if (!activity.buckets.isEmpty()) {
		previousFolder = activity.buckets
			.get(activity.buckets.size() - 1);
	    }
	    entries.add(new ParentFolderRow(activity,
		    previousFolder));
	}
	// Only visible directories count; ".", ".." and plain files are skipped.
	for (final RemoteFile directory : list) {
	    if (!("..".equals(directory.getName()))
		    && !(".".equals(directory.getName()))
		    && (directory.isDirectory())
		    && (!directory.isHidden())) {
		try {
		    // Each directory is reached from the parent again, after a fresh login check, so the
		    // directory change of the previous iteration does not carry over.
		    storageBackend.ensureLogin();
		    if (parentBucket != null) {
			storageBackend.changeDirectory(parentBucket);
		    }
		    storageBackend.changeDirectory(directory
			    .getName());
		} catch (final AuthErrorException aee) {
		    // A failure while entering any one directory abandons the whole listing, not just that
		    // row.
		    return new LoadResult(this,
			    LoadResult.LOAD_BUCKET_AUTH_ERROR);
		} catch (final Exception e) {
		    Log.e("com.example.backup", e.getMessage(), e);
		    return new LoadResult(this,
			    LoadResult.LOAD_BUCKET_GENERAL_ERROR);
		} finally {
		    if (storageBackend != null) {
			try {
			    storageBackend.disconnect();
			} catch (final IOException e) {
			}
		    }
		}
		// A directory whose backup info fails to load is still shown, as a plain FolderRow.
		BackupInfo backupInfo = new BackupInfo();
		try {
		    backupInfo.load(storageBackend);
		} catch (final Exception e) {
		    entries.add(new FolderRow(activity,
			    directory));
		    continue;
		}
		// The directory name is kept on the info, because RenameBucketTask changes into getDir
		// before it writes.
		backupInfo.setDir(directory.getName());
		entries.add(new BucketRow(activity,
			backupInfo));
	    }
	}
	// A listing with no qualifying directory still succeeds, with only the parent row or no rows
	// at all.
	return new LoadResult(this, entries);
    }
}
