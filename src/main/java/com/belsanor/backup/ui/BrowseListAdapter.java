package com.belsanor.backup.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.widget.IconListAdapter;

import java.util.List;

/**
 * List adapter for browse items with white text.
 */
final class BrowseListAdapter extends IconListAdapter {
    /**
     * Initializes the adapter.
     *
     * @param context the context
     * @param items the items to show
     */
    public BrowseListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Restyles the superclass view on every call, since a reused view may keep earlier
        // settings.
        final View itemView = super.getView(position, convertView, parent);
        itemView.setBackgroundResource(R.drawable.list_selector_background);
        final TextView textView = (TextView) itemView.findViewById(R.id.text);
        final View moreView = itemView.findViewById(R.id.browse_item_more);
        // INVISIBLE rather than GONE keeps the button's space, so text layout matches rows that
        // show it.
        moreView.setVisibility(View.INVISIBLE);
        textView.setTextColor(Color.WHITE);
        return itemView;
    }
}
