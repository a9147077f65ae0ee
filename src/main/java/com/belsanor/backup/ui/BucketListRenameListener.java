/*
 * Passes a trimmed new name to the activity's renameBucket. Null and empty names are dropped. The
 * check runs before trimming, so a spaces-only name arrives as an empty string.
 */
package com.belsanor.backup.ui;

import android.text.TextUtils;

import com.belsanor.backup.widget.RenameListener;

final class BucketListRenameListener implements RenameListener {

    final BucketListActivity activity;

    BucketListRenameListener(BucketListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRename(String newName) {
        if (!TextUtils.isEmpty(newName)) {
            activity.renameBucket(newName.trim());
        }
    }
}
