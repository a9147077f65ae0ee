/*
 * Takes the name entered for a bucket and passes it, trimmed, to
 * BucketListRestoreActivity.renameBucket.
 */
package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.RenameListener;

final class RestoreRenameListener implements RenameListener {

    @Override
    public final void onRename(final String name) {
	// Null or empty names are ignored. Whitespace-only names pass this check and trim to an empty
	// string.
	if(!TextUtils.isEmpty(name)) {
		// Example: "  Daily " is passed on as "Daily".
		BucketListRestoreActivity.renameBucket(activity, name.trim());
	}
    }

    final BucketListRestoreActivity activity;

    RestoreRenameListener(final BucketListRestoreActivity activity) {
	this.activity = activity;
    }
}
