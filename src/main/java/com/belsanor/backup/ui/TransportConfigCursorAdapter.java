/*
 * Binds cursor rows of transport configurations to list rows that show an icon, a name and a
 * description, plus a more icon. It starts with no cursor. getItem and getConfig wrap the row at a
 * position in a new TransportConfig. bindView builds one from the current cursor row and attaches
 * a listener that carries that configuration to the activity's quick actions.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.util.UiUtils;

final class TransportConfigCursorAdapter extends CursorAdapter {
    final TransportConfigListActivity activity;

    @Override
    public final Object getItem(final int position) {
        return getConfig(position);
    }

    public TransportConfigCursorAdapter(final TransportConfigListActivity target, final Context context) {
        // Starts without a cursor, so the list is empty until one is supplied.
        super(context, null);
        activity = target;
    }

    public final TransportConfig getConfig(final int position) {
        // CursorAdapter moves its cursor to the position and returns it. Each call builds a new
        // TransportConfig, and with no cursor the result is null.
        final Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : new TransportConfig(cursor);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        return inflater.inflate(R.layout.list_item_configs, parent, false);
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final TransportConfig config = new TransportConfig(cursor);

        final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        final TextView textField1 = (TextView) view.findViewById(android.R.id.text1);
        final TextView textField2 = (TextView) view.findViewById(android.R.id.text2);
        final ImageView more = (ImageView) view.findViewById(R.id.backup_task_more);

        // valueOf throws IllegalArgumentException when the stored type is not a TransportType
        // constant.
        final TransportType type = TransportType.valueOf(config.type);
        imageView.setImageResource(type.getIconRes());
        // A missing display name is replaced through UiUtils.orUntitled instead of leaving the row
        // blank.
        textField1.setText(UiUtils.orUntitled(context, config.displayName));
        textField2.setText(config.description);
        // A new listener per bind keeps the captured configuration in step with the row the view
        // now shows.
        more.setOnClickListener(new TransportConfigMoreListener(this, config));
    }
}
