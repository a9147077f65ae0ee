/*
 * Turns backup callbacks into UI work. Each method wraps its arguments in a small Runnable and
 * passes it to runOnUiThread. There the Runnable calls the matching handler on the activity, so
 * those handlers run only on the main thread, whatever thread the backup reports from.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.service.BackupListener;

/**
 * Restore UI listener.
 */
final class RestoreUiListener implements BackupListener {
    /** The activity. */
    final RestoreActivity activity;

    /**
     * Creates a new instance of the class.
     *
     * @param activity the activity
     */
    RestoreUiListener(RestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEntityStarted(EntityType entityType) {
        activity.runOnUiThread(new EntityRunningRunnable(this, entityType));
    }

    @Override
    public final void onEntityResult(EntityType entityType, boolean success) {
        activity.runOnUiThread(new EntityFinishedRunnable(this, entityType, success));
    }

    @Override
    public final void onProgress(long bytes) {
        // Each call makes a new Runnable holding its own byte count, so queued progress updates
        // never share a value.
        activity.runOnUiThread(new BytesUpdateRunnable(this, bytes));
    }

    @Override
    public final void onSummary(BackupResult backupResult) {
        activity.runOnUiThread(new RestoreSummaryRunnable(this, backupResult));
    }

    @Override
    public final void onError(String message) {
        activity.runOnUiThread(new RestoreErrorRunnable(this, message));
    }

    @Override
    public final void onFinished() {
        activity.runOnUiThread(new RestoreCompleteRunnable(this));
    }
}
