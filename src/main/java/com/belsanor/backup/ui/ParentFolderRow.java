package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;

/**
 * Row displaying a special item to navigate to the parent folder.
 */
final class ParentFolderRow extends FolderRow {

    /**
     * Creates a new row.
     *
     * @param activity the activity
     * @param folder the parent folder
     */
    ParentFolderRow(BucketListRestoreActivity activity, RemoteFile folder) {
        super(activity, folder);
    }

    @Override
    public final void bindView(BucketViewHolder holder) {
        super.bindView(holder);
        holder.icon.setImageResource(R.drawable.ic_list_dir_up);
        // ".." replaces the folder name that the superclass bind just set.
        holder.title.setText("..");
        holder.moreButton.setVisibility(View.GONE);
        holder.moreButton.setOnClickListener(null);
    }

    @Override
    public final void open() {
        // Stays null if the stack is empty, has only one entry, or has a null top; refreshBuckets
        // then receives null.
        RemoteFile folder = null;

        // Drop the current folder from the stack and take the one before it
        if (activity.buckets.size() > 0) {
            // The top of the stack is the folder now shown, so it is discarded first.
            folder = (RemoteFile) activity.buckets.remove(activity.buckets.size() - 1);

            if (folder != null) {
                if (activity.buckets.size() > 0) {
                    // The entry beneath it is removed too and passed on, e.g. stack [A, B] ends
                    // empty and refreshBuckets(A) is called.
                    folder = (RemoteFile) activity.buckets.remove(activity.buckets.size() - 1);
                } else {
                    folder = null;
                }
            }
        }

        activity.refreshBuckets(folder);
    }
}
