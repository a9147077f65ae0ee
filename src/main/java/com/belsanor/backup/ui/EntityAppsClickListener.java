/*
 * Opens the package list screen when an applications row's filter is clicked. The screen receives
 * the task id and whether the entity is currently selected. The result comes back to the entity
 * list activity under request code 1, which differs from the code 2 used for the SD-card screen.
 */
package com.belsanor.backup.ui;

import android.content.Intent;
import android.view.View;

import com.belsanor.backup.data.DataEntity;

final class EntityAppsClickListener implements View.OnClickListener {
    final DataEntityAdapter adapter;
    private final DataEntity entity;

    /**
     * @param e The entity whose filter was clicked.
     */
    EntityAppsClickListener(final DataEntityAdapter target, final DataEntity e) {
        adapter = target;
        entity = e;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = UpdateBackupTaskPackageListActivity
                .createIntent(adapter.activity.getApplicationContext(),
                        adapter.activity.task.taskId, entity.selected);
        adapter.activity.startActivityForResult(intent, 1);
    }
}
