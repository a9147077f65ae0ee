/*
 * Opens the quick actions for its folder entry, passing the clicked view and the entry's folder.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class FolderMoreClickListener implements View.OnClickListener {
	final FolderEntry owner;
	FolderMoreClickListener(FolderEntry folder) {
		this.owner = folder;
	}

	@Override
	public final void onClick(View v) {
		BucketListBackupActivity.showQuickActions(owner.activity, v, owner.folder);
	}
}
