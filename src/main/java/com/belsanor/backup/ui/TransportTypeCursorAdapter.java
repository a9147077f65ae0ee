/*
 * Shows transport types from a cursor as rows with an icon and a name. Unsupported types appear
 * greyed out and show their disabled message. The adapter starts with no cursor, and getItem and
 * getType wrap the row at a position in a new TransportInfo2.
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
import com.belsanor.backup.data.TransportInfo2;

final class TransportTypeCursorAdapter extends CursorAdapter {
    final TransportTypeListActivity activity;

    @Override
    public final Object getItem(int position) {
        return getType(position);
    }

    public TransportTypeCursorAdapter(TransportTypeListActivity target, Context context) {
        super(context, null);
        activity = target;
    }

    /**
     * Returns null when there is no cursor; otherwise it returns a new TransportInfo2 for the row
     * at position.
     */
    public final TransportInfo2 getType(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : new TransportInfo2(cursor);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor,
            final ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        return inflater.inflate(R.layout.list_item_bucket, parent, false);
    }

    @Override
    public final void bindView(final View view, final Context context, Cursor cursor) {
        final TransportInfo2 type = new TransportInfo2(cursor);

        final ImageView imageView = (ImageView) view
                .findViewById(R.id.icon);
        final TextView textField1 = (TextView) view
                .findViewById(android.R.id.text1);
        final TextView textField2 = (TextView) view
                .findViewById(android.R.id.text2);
        final View more = view.findViewById(R.id.bucket_meta_more);

        // The more view from the shared bucket layout is not used here and is always hidden.
        more.setVisibility(View.GONE);
        imageView.setImageResource(type.icon);
        textField1.setText(type.name);
        // The message is set and made non-interactive on every bind. The enabled check below
        // decides only whether it is shown.
        textField2.setText(type.disabledMessage);
        textField2.setEnabled(false);
        textField2.setClickable(false);

        // Because views are recycled, both branches set the enabled state and the message
        // visibility explicitly, so a row never keeps the state of the type it showed before.
        if (type.enabled) {
            view.setEnabled(true);
            textField1.setEnabled(true);
            textField2.setVisibility(View.GONE);
        } else {
            view.setEnabled(false);
            textField1.setEnabled(false);
            textField2.setVisibility(View.VISIBLE);
        }
    }
}
