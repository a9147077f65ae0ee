/*
 * Opens the quick-action menu for the task captured at bind time, anchored on the clicked view,
 * through the adapter's activity.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.BackupTask;

final class BackupTaskMoreClickListener implements View.OnClickListener {
	final BackupTaskListAdapter adapter;
    private final BackupTask task;
    BackupTaskMoreClickListener(BackupTaskListAdapter adapter, BackupTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        BackupTaskListActivity.showQuickActions(adapter.activity, view, task);
    }
}
