/*
 * Supplies the rows of the entity list screen from an array of DataEntity loaded once for the
 * activity's task and transport type. getView draws each row from the entity's enabled, count,
 * selected and countSelected fields. The click listeners it installs, and the selection methods
 * below, change those fields in place and write the change through the task. After such a change,
 * notifyDataSetChanged redraws the rows. All access goes through activity.task, so the activity
 * must have its task set before the adapter is built.
 */
package com.belsanor.backup.ui;

import android.content.ContentResolver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DataEntity;
import com.belsanor.backup.provider.ApplicationPackages;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.Entities;
import com.belsanor.backup.provider.SdcardDirectoryTable;

final class DataEntityAdapter extends BaseAdapter {
    final UpdateBackupTaskEntityListActivity activity;
    /**
     * Fixed at construction; entries are mutated in place but never added or removed, so getCount
     * stays constant.
     */
    private final DataEntity[] entities;

    @Override
    public final Object getItem(int position) {
        return getEntity(position);
    }

    public DataEntityAdapter(final UpdateBackupTaskEntityListActivity target) {
        activity = target;
        final ContentResolver resolver = target.getContentResolver();
        // Loads the entities once. Later changes to the provider are not seen unless a new adapter
        // is created.
        entities = Entities.loadEntities(resolver, target.task.taskId,
                target.task.transportInfo.type);

        // Get the number of selected applications and SD card directories.
        for (DataEntity entity : entities) {
            // For applications and SD-card entities, countSelected starts as the number of stored
            // packages or directories. A value of 0 means none are stored, and getView then shows
            // the entity as covering everything.
            if (EntityType.valueOf(entity.type) == EntityType.APPLICATIONS) {
                entity.countSelected = ApplicationPackages
                        .loadPackages(resolver, target.task.taskId).size();
            }
            if (EntityType.valueOf(entity.type) == EntityType.SDCARD) {
                entity.countSelected = SdcardDirectoryTable
                        .getDirectoriesForTask(resolver, target.task.taskId).length;
            }
        }
    }

    @Override
    public final int getCount() {
        return entities.length;
    }

    public final DataEntity getEntity(int position) {
        return entities[position];
    }

    @Override
    public final long getItemId(int position) {
        // Uses the entity's database row id rather than its position.
        return entities[position].rowId;
    }

    /**
     * Inflates a new row on every call and ignores convertView. Fresh click listeners are bound to
     * the current entity each time.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final DataEntity entity = entities[position];
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.list_item_data_entity,
                parent, false);
        final View rowView = view.findViewById(R.id.data_entity_root);
        final TextView textField1 = (TextView) view.findViewById(android.R.id.text1);
        final TextView textField2 = (TextView) view.findViewById(android.R.id.text2);
        final View filterView = view.findViewById(R.id.data_entity_filter);
        final View checkedView = view.findViewById(R.id.data_entity_checked);
        final View uncheckedView = view.findViewById(R.id.data_entity_unchecked);

        // Reset display options.
        textField1.setText(entity.name);
        // Everything optional starts hidden so that each branch below only has to show what it
        // needs.
        textField2.setVisibility(View.GONE);
        filterView.setVisibility(View.GONE);
        checkedView.setVisibility(View.GONE);
        uncheckedView.setVisibility(View.GONE);

        rowView.setOnClickListener(new EntityRowClickListener(this, entity));
        // Only applications and SD-card rows get a filter listener; the filter view of other types
        // stays hidden and has no handler.
        if (EntityType.valueOf(entity.type) == EntityType.APPLICATIONS) {
            filterView.setOnClickListener(new EntityAppsClickListener(this, entity));
        } else if (EntityType.valueOf(entity.type) == EntityType.SDCARD) {
            filterView.setOnClickListener(new EntitySdcardClickListener(this));
        }

        if (!entity.enabled) {
            textField1.setTextColor(Color.GRAY);
            textField2.setVisibility(View.VISIBLE);
            textField2.setText(R.string.entity_not_supported);
        } else {
            // Format count.
            textField1.setTextColor(Color.WHITE);
            // A count of 0 shows the zero-records text, and -1 leaves the second line hidden. Any
            // other value uses the plural resource, so a count of 3 picks the quantity form for 3
            // and formats 3.
            if (entity.count == 0) {
                textField2.setVisibility(View.VISIBLE);
                textField2.setText(R.string.entity_count_records_zero);
            } else if (entity.count != -1) {
                textField2.setVisibility(View.VISIBLE);
                textField2.setText(activity.getResources().getQuantityString(
                        R.plurals.entity_count_records, entity.count,
                        entity.count));
            }

            if (entity.selected) {
                checkedView.setVisibility(View.VISIBLE);
                uncheckedView.setVisibility(View.GONE);

                if (EntityType.valueOf(entity.type) == EntityType.APPLICATIONS) {
                    filterView.setVisibility(View.VISIBLE);
                    textField2.setVisibility(View.VISIBLE);
                    // When no packages are stored, the total stands in for the selection. For
                    // example, countSelected 0 with count 12 shows 12 of 12, while countSelected 5
                    // shows 5 of 12.
                    int selectedCount = entity.countSelected > 0 ? entity.countSelected : entity.count;
                    textField2.setText(activity.getString(R.string.entity_applications_info, selectedCount, entity.count));
                } else if (EntityType.valueOf(entity.type) == EntityType.SDCARD) {
                    filterView.setVisibility(View.VISIBLE);
                    textField2.setVisibility(View.VISIBLE);
                    // A directory count of 0 shows the all-selected text instead of a plural for
                    // zero.
                    if (entity.countSelected > 0) {
                        textField2.setText(activity.getResources().getQuantityString(
                                R.plurals.entity_sdcard_info, entity.countSelected,
                                entity.countSelected));
                    } else {
                        textField2.setText(R.string.entity_sdcard_selected_all);
                    }
                }
            } else {
                checkedView.setVisibility(View.GONE);
                uncheckedView.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Disabled entities are skipped. An empty array, or one where every entity is disabled,
     * returns true.
     */
    public final boolean isAllSelected() {
        boolean selected = true;
        for (DataEntity entity : entities) {
            if (entity.enabled && !entity.selected) {
                selected = false;
                break;
            }
        }
        return selected;
    }

    /**
     * Only enabled entities count, so an empty or all-disabled array returns false.
     */
    public final boolean isAnySelected() {
        boolean selected = false;
        for (DataEntity entity : entities) {
            if (entity.enabled && entity.selected) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Applies to the first entity of the given type. A count above 0 selects it, and 0 or less
     * deselects it. For example, count 0 stores selected false and countSelected 0. A missing or
     * disabled entity leaves everything unchanged, with no write and no redraw.
     */
    public final void setSelectedCount(EntityType type, int count) {
        boolean selected = count > 0;
        DataEntity current = null;
        for (DataEntity entity : entities) {
            if (EntityType.valueOf(entity.type) == type) {
                current = entity;
                break;
            }
        }
        if (current != null && current.enabled) {
            current.selected = selected;
            current.countSelected = count;
            activity.task.setEntitySelected(activity.getContentResolver()
                    , type, selected);
            notifyDataSetChanged();
        }
    }

    /**
     * Deletes every stored entity-type row for the task first, then updates enabled entities
     * whose state differs from the target and writes back the rows of those already selected.
     */
    public final void setAllSelected(boolean selected) {
        BackupTask task = activity.task;
        // Remove previous selected entity ids
        activity.getApplicationContext().getContentResolver().delete(BackupTasks.getEntityTypesUri(task.taskId), null, null);

        for (DataEntity entity : entities) {
            // Only enabled entities whose state differs are written through removeEntity with the
            // new state; disabled entities are left untouched.
            if (entity.enabled && entity.selected != selected) {
                activity.task.removeEntity(activity.getContentResolver()
                        , EntityType.valueOf(entity.type), selected);
                entity.selected = selected;
                // A newly selected applications entity counts all of the task's app infos as
                // selected.
                if (EntityType.valueOf(entity.type) == EntityType.APPLICATIONS && entity.selected) {
                    entity.countSelected = activity.task
                            .getAppInfos(activity.getApplicationContext()).length;
                }
            } else if (entity.enabled && entity.selected) {
                // Already selected: its row (for ALARMS also the AUDIO_ALARM row) went with the
                // delete above, so it is written again; its package and directory lists are kept.
                activity.task.setEntitySelected(activity.getContentResolver()
                        , EntityType.valueOf(entity.type), true);
                if (EntityType.valueOf(entity.type) == EntityType.ALARMS) {
                    activity.task.setEntitySelected(activity.getContentResolver()
                            , EntityType.AUDIO_ALARM, true);
                }
            }
        }
        // Redraws once after the whole loop instead of once per entity.
        notifyDataSetChanged();
    }
}
