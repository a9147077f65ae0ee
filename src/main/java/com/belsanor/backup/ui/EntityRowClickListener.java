/*
 * Toggles the selection of one entity when its row is clicked and writes the new state through the
 * task with removeEntity. It then redraws the list and lets the activity refresh its buttons,
 * which may depend on the selection now stored in the entity.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.DataEntity;

final class EntityRowClickListener implements View.OnClickListener {
    final DataEntityAdapter adapter;
    private final DataEntity entity;

    /**
     * @param e The entity that was clicked.
     */
    EntityRowClickListener(final DataEntityAdapter target, final DataEntity e) {
        adapter = target;
        entity = e;
    }

    @Override
    public final void onClick(View view) {
        entity.selected = !entity.selected;

        // Selecting applications resets countSelected to the number of app infos the task returns.
        // Deselecting leaves the old count, which getView does not display for unselected rows.
        if (EntityType.valueOf(entity.type) == EntityType.APPLICATIONS
                && entity.selected) {
            entity.countSelected = adapter.activity.task.getAppInfos(adapter.activity
                    .getApplicationContext()).length;
        }
        adapter.activity.task.removeEntity(adapter.activity.getContentResolver(),
                EntityType.valueOf(entity.type), entity.selected);
        adapter.notifyDataSetChanged();
        adapter.activity.updateButtons();
    }
}
