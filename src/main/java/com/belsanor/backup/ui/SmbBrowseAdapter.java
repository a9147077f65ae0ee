/*
 * Icon list adapter for SMB browsing that takes each row from IconListAdapter and restyles it with
 * a selector background and white text, with the more icon hidden.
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

final class SmbBrowseAdapter extends IconListAdapter {

    public SmbBrowseAdapter(Context context, List items) 
    {
        super(context, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(R.drawable.list_selector_background);
        TextView textView = (TextView)view.findViewById(R.id.text);
        // INVISIBLE rather than GONE, so the icon still takes its space and the row layout does
        // not shift.
        view.findViewById(R.id.browse_item_more).setVisibility(View.INVISIBLE);
        textView.setTextColor(Color.WHITE);
        return view;
    }
}
