package com.belsanor.backup.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for commands and status messages from the scanner thread.
 */
final class SmbServerHandler extends Handler {

    /** The activity. */
    final SmbServerListActivity activity;

    /**
     * Creates a new handler.
     *
     * @param activity the activity
     */
    SmbServerHandler(SmbServerListActivity activity) {
        // A Handler built without a looper binds to the creating thread's looper, so it must be
        // created on the UI thread.
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes 1 and 2 toggle scanning; 5 carries an address in obj; other codes are ignored.
        switch (msg.what) {
            case 1:
                activity.showRefreshProgress(false);
                break;
            case 2:
                activity.showRefreshProgress(true);
                break;
            case 5:
                final String server = (String) msg.obj;

                // Addresses are compared ignoring case, e.g. HOST and host yield one item.
                for (int i = 0; i < activity.adapter.getCount(); i++) {
                    final String addr = ((SmbServerItem) activity.adapter.getItem(i)).getTitle();

                    if (addr.equalsIgnoreCase(server)) {
                        return;
                    }
                }

                // Add the item to the list
                final SmbServerItem serverItem = new SmbServerItem(activity, server);
                activity.adapter.add(serverItem);
                break;
            default:
                break;
        }
    }
}
