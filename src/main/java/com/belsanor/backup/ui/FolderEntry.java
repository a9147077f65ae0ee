/*
 * List row for a remote folder that has no loadable backup. It shows the folder's name and a more
 * button for quick actions, and opening it pushes the folder on the activity's stack and reloads.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;

class FolderEntry implements ListEntry {
	final RemoteFile folder;
	final BucketListBackupActivity activity;

	FolderEntry(final BucketListBackupActivity activity, final RemoteFile folder) {
		this.activity = activity;
		this.folder = folder;
	}

	@Override
	public void bindView(final BucketItemHolder holder) {
		holder.icon.setImageResource(R.drawable.ic_folder);
		if (folder != null) {
			holder.title.setText(folder.getName());
		}
		holder.subtitle.setVisibility(View.GONE);
		holder.moreButton.setVisibility(View.VISIBLE);
		holder.moreButton.setOnClickListener(new FolderMoreClickListener(this));
	}

	@Override
	public void open() {
		// The folder is pushed before the refresh so the next listing can build its up entry from
		// the stack's last element.
		activity.buckets.add(folder);
		activity.refreshBuckets(folder);
	}

	@Override
	public final int compareWith(ListEntry entry) {
		// This is always 0, so folders express no order among themselves or against backups.
		return 0;
	}

}
