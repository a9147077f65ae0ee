/*
 * Generic ArrayAdapter over ListRow items. getView reuses a recycled row or inflates layoutResId,
 * keeps a BucketViewHolder in the view tag and lets the row bind itself into it. sort only
 * forwards to ArrayAdapter.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belsanor.backup.R;

import java.util.Comparator;

final class ListRowAdapter extends ArrayAdapter<ListRow> {

    @Override
    public final View getView(final int position, final View convertView,
	    final ViewGroup parent) {
	View view;
	BucketViewHolder holder;
	// Inflates only when there is no view to recycle. The holder is kept in the view tag, so
	// recycled rows skip the id lookups.
	if (convertView == null) {
	    // layoutResId must be set by the constructor before any getView, since it is read here at
	    // inflate time.
	    view = inflater.inflate(layoutResId, null);
	    holder = new BucketViewHolder(view);
	    view.setTag(holder);
	}
	else {
	    view = convertView;
	    holder = (BucketViewHolder) view.getTag();
	}
	// getItem returns the typed ListRow, so no cast is needed here.
	final ListRow row = getItem(position);
	row.bindView(holder);
	return view;
    }

    @Override
    public final void sort(final Comparator<? super ListRow> comparator) {
	super.sort(comparator);
    }

    private final LayoutInflater inflater;

    private int layoutResId;

    ListRowAdapter(final Context context) {
	super(context, R.layout.list_item_bucket);
	layoutResId = 0;
	inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Matches the layout already passed to super.
	layoutResId = R.layout.list_item_bucket;
    }
}
