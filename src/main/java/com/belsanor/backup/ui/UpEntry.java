package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;

final class UpEntry extends FolderEntry {

    final BucketListBackupActivity activity2;

    @Override
    public final void bindView(final BucketItemHolder holder) {
	super.bindView(holder);
	holder.icon.setImageResource(R.drawable.ic_list_dir_up);
	holder.title.setText("..");
	// 8 is View.GONE. The listener is cleared as well, so a recycled holder keeps no handler from
	// another row.
	holder.moreButton.setVisibility(8);
	holder.moreButton.setOnClickListener(null);
    }

    @Override
    public final void open() {
	// Pops the top of the bucket stack. If that entry was non-null, it pops once more, so the
	// reload target is the entry below it, or null once the stack is empty.
	RemoteFile rf;
	if(activity2.buckets.size() > 0) {
	    rf = (RemoteFile) activity2.buckets.remove(activity2.buckets.size() - 1);
	    if(rf != null) {
	        if(activity2.buckets.size() > 0) {
	            rf = (RemoteFile) activity2.buckets.remove(activity2.buckets.size() - 1);
	        } else {
	            rf = null;
	        }
	    }
	} else {
	    rf = null;
	}
	activity2.refreshBuckets(rf);
    }

    UpEntry(final BucketListBackupActivity activity, final RemoteFile bucket) {
	super(activity, bucket);
	activity2 = activity;
    }
}
