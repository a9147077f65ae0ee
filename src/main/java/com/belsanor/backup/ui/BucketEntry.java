/*
 * List row for a loaded backup: it shows the backup's name and date, hides the more button, does
 * nothing when opened, and orders itself against other backups by date, newest first.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.BackupInfo;

final class BucketEntry implements ListEntry {
	private final BucketListBackupActivity activity;
	private final BackupInfo backupBucket;
	
	BucketEntry(final BucketListBackupActivity activity, final BackupInfo bucket) {
		this.activity = activity;
		this.backupBucket = bucket;
	}

	@Override
	public final void bindView(final BucketItemHolder holder) {
		holder.icon.setImageResource(R.drawable.ic_list_bucket);
		holder.title.setText(backupBucket.getName());
		holder.subtitle.setVisibility(View.VISIBLE);
		holder.subtitle.setText(backupBucket.getDate().toLocaleString());
		// The listener is cleared as well as the button hidden, so no listener set by
		// FolderEntry.bindView on the same holder stays active.
		holder.moreButton.setVisibility(View.GONE);
		holder.moreButton.setOnClickListener(null);
	}

	@Override
	public final void open() {
	}
	
	@Override
	public final int compareWith(final ListEntry entry) {
		// Gives -1 when this backup is newer, 1 when older, and 0 for equal times or for any entry
		// that is not a BucketEntry; e.g. times 2000 and 1000 give -1, so this one sorts first.
		int result = 0;
		if (entry instanceof BucketEntry) {
			final BucketEntry bucket = (BucketEntry)entry;
			final BackupInfo info = bucket.backupBucket;
			if (this.backupBucket.getDate().getTime() > info.getDate().getTime()) {
				result = -1;
			} else if (this.backupBucket.getDate().getTime() < info.getDate().getTime()) {
				result = 1;
			} else
				result = 0;
		}
		return result;
	}
}
