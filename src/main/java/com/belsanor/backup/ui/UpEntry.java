/*
 * The ".." row of a folder list: it keeps FolderEntry's binding but shows an up icon and no
 * overflow button, and opening it goes back through the activity's bucket list.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;

final class UpEntry extends FolderEntry {

    @Override
    public final void bindView(final BucketItemHolder holder) {
	super.bindView(holder);
	holder.icon.setImageResource(R.drawable.ic_list_dir_up);
	holder.title.setText("..");
	// The listener is cleared as well, so a recycled holder keeps no handler from another row.
	holder.moreButton.setVisibility(View.GONE);
	holder.moreButton.setOnClickListener(null);
    }

    @Override
    public final void open() {
	RemoteFile rf;
	// Removes the last bucket and, if it was non-null, removes one more to refresh at: [A, B]
	// refreshes at A, while [B], an empty list or a null last entry refreshes with null.
	if(activity.buckets.size() > 0) {
	    rf = (RemoteFile) activity.buckets.remove(activity.buckets.size() - 1);
	    if(rf != null) {
	        if(activity.buckets.size() > 0) {
	            rf = (RemoteFile) activity.buckets.remove(activity.buckets.size() - 1);
	        } else {
	            rf = null;
	        }
	    }
	} else {
	    rf = null;
	}
	activity.refreshBuckets(rf);
    }

    UpEntry(final BucketListBackupActivity activity, final RemoteFile bucket) {
	super(activity, bucket);
    }
}
