package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;

/**
 * Row displaying a folder item.
 */
class FolderRow implements ListRow {

    /** The activity. */
    final BucketListRestoreActivity activity;

    /** The folder. */
    private final RemoteFile folder;

    /**
     * Creates a new row.
     *
     * @param activity the activity
     * @param folder the folder
     */
    FolderRow(BucketListRestoreActivity activity,
            RemoteFile folder) {
        super();
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public final int compareWith(ListRow other) {
        // Folder rows, including the inherited parent row, return 0 against every other row, so
        // they impose no ordering.
        return 0;
    }

    @Override
    public void bindView(BucketViewHolder holder) {
        holder.icon.setImageResource(R.drawable.ic_folder);

        // With a null folder the title keeps whatever text the holder already had.
        if (folder != null) {
            holder.title.setText(folder.getName());
        }

        holder.subtitle.setVisibility(View.GONE);
        holder.moreButton.setVisibility(View.GONE);
        // Clears any menu listener a BucketRow may have set on this holder.
        holder.moreButton.setOnClickListener(null);
    }

    /**
     * Opens the row's content.
     */
    @Override
    public void open() {
        // Pushes the folder onto the navigation stack that ParentFolderRow pops from.
        activity.buckets.add(folder);
        activity.refreshBuckets(folder);
    }
}
