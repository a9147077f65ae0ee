package com.belsanor.backup.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.model.EntityState;

import java.util.ArrayList;

/**
 * Adapter showing the restore progress of each entity type.
 */
final class EntityProgressAdapter extends BaseAdapter {

    /** The layout inflater. */
    private final LayoutInflater inflater;

    /** The items. */
    private final EntityMeta[] items;

    /** The context. */
    private final Context context;

    /**
     * Initializes the class.
     *
     * @param context the context
     * @param items the items
     */
    EntityProgressAdapter(Context context, ArrayList<EntityMeta> items) {
        super();
        this.context = context;
        // Copies the list into an array, so later changes to the caller's list do not show here;
        // the EntityMeta objects themselves are shared.
        this.items = (items.toArray(new EntityMeta[items.size()]));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the number of the elements in the list.
     *
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public final int getCount() {
        return items.length;
    }

    /**
     * Returns the item for selected position.
     *
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    /**
     * Returns the identifier of the selected item.
     *
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        // Position doubles as the id; ids stay stable because the array never changes length.
        return position;
    }

    /**
     * Returns the view for selected position.
     *
     * @see android.widget.BaseAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // between rows.
        final View row = inflater.inflate(R.layout.list_item_entity_type_progress, container, false);
        final EntityMeta info = items[position];

        final TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        final TextView countRecordsView = (TextView) row.findViewById(R.id.entity_count_records);
        final TextView sizeView = (TextView) row.findViewById(R.id.entity_size);
        final ProgressBar progressView = (ProgressBar) row.findViewById(android.R.id.progress);
        final ImageView iconView = (ImageView) row.findViewById(android.R.id.icon);

        // The record count is never shown by this adapter.
        countRecordsView.setVisibility(View.GONE);

        titleView.setTextColor(Color.WHITE);
        titleView.setText(info.entityType.getDisplayName(context));

        // -1 means the size is not known
        if (info.length == -1L) {
            sizeView.setText(context.getString(R.string.entity_size,
                    context.getString(R.string.not_available_acronym)));
        } else {
            // the stored length (callers pass BackupEntity.getLength()), formatted as a byte count,
            // e.g. 2048 shows as roughly 2 KB.
            sizeView.setText(context.getString(R.string.entity_size,
                    Formatter.formatFileSize(context, info.length)));
        }

        // Both indicators start hidden; only RUNNING and SUCCESS turn one back on, so FAILURE and
        // other states show neither.
        progressView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);

        switch (info.state) {
            case RUNNING:
                progressView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                iconView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        return row;
    }

    /**
     * Marks the item of the given type as running.
     *
     * @param targetType the target type
     */
    final void markRunning(EntityType targetType) {
        // An unknown type is ignored and triggers no redraw; the same holds for the other mark
        // methods.
        final EntityMeta info = findItem(targetType);
        if (info != null) {
            info.state = EntityState.RUNNING;
            // The list then calls getView again, which rebuilds rows from the updated state.
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the item of the given type as succeeded.
     *
     * @param targetType the target type
     */
    final void markSucceeded(EntityType targetType) {
        final EntityMeta info = findItem(targetType);
        if (info != null) {
            info.state = EntityState.SUCCESS;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the item of the given type as failed.
     *
     * @param targetType the target type
     */
    final void markFailed(EntityType targetType) {
        final EntityMeta info = findItem(targetType);
        if (info != null) {
            info.state = EntityState.FAILURE;
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the item representing the {@link EntityType}.
     *
     * @param targetType the target type
     * @return the matching item, or null if there is none
     */
    final EntityMeta findItem(EntityType targetType) {
        for (EntityMeta info : items) {
            // Matches by reference; if a type appears twice, the first entry wins.
            if (info.entityType == targetType) {
                return info;
            }
        }
        return null;
    }
}
