package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.widget.IconItem;

/**
 * List item for showing a found SMB server.
 */
public final class SmbServerItem extends IconItem {

    /** The activity. */
    final SmbServerListActivity activity;

    /**
     * Creates a new instance.
     *
     * @param activity the activity
     * @param address the server address
     */
    public SmbServerItem(SmbServerListActivity activity, String address) {
        // The address becomes the title, which SmbServerHandler reads back to skip duplicates; the
        // subtitle is empty.
        super(address, R.drawable.ic_list_win, "");
        this.activity = activity;
    }
}
