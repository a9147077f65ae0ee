package com.belsanor.backup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for updating the UI in test dialogs.
 */
final class ServiceStatusReceiver extends BroadcastReceiver {
    /** The activity. */
    final EntityTestActivity activity;

    /**
     * Creates a new instance.
     *
     * @param activity the activity
     */
    ServiceStatusReceiver(EntityTestActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every intent must carry an action; a null action throws here. Unmatched actions are
        // ignored.
        if (intent.getAction().equals("com.belsanor.backup.action.STARTED")) {
            activity.onTestStarted();
        } else if (intent.getAction().equals("com.belsanor.backup.action.READY")) {
            // A missing extra reads as null and is passed to onTestReady unchecked.
            final String version = intent.getStringExtra("version");
            final String report = intent.getStringExtra("report");
            activity.onTestReady(version, report);
        }
    }
}
