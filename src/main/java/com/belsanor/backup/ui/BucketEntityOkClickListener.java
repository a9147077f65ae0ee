/*
 * Forwards every click to the activity's onOkClick and passes the clicked view along.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class BucketEntityOkClickListener implements View.OnClickListener {
	final BucketEntityListActivity activity;
	BucketEntityOkClickListener(BucketEntityListActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public final void onClick(View view) {
		 activity.onOkClick(view);
	}
}
