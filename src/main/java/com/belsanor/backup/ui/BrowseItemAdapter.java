/*
 * Reuses IconListAdapter's rows for browsing and restyles each one with the list selector
 * background and white text.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.widget.IconListAdapter;

import java.util.List;

final class BrowseItemAdapter extends IconListAdapter
{

    public BrowseItemAdapter(Context context, List list)
    {
        super(context, list);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Styling is applied on every call, after the base adapter has built or recycled the row,
        // so it overrides whatever the base set.
        View view1 = super.getView(i, view, viewgroup);
        view1.setBackgroundResource(R.drawable.list_selector_background);
        TextView textview = (TextView)view1.findViewById(R.id.text);
        // The more button is hidden but keeps its space in the row.
        view1.findViewById(R.id.browse_item_more).setVisibility(View.INVISIBLE);
        textview.setTextColor(Color.WHITE);
        return view1;
    }
}
