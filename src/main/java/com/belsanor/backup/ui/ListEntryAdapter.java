/*
 * Raw ArrayAdapter whose getView casts each item to ListEntry and each row's tag to
 * BucketItemHolder, so only ListEntry items may be added.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belsanor.backup.R;

import java.util.Comparator;

/**
 * Row adapter for ListEntry items. Each item binds itself into the shared row layout.
 */
final class ListEntryAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	private int itemLayout = 0;

	ListEntryAdapter(final Context context) {
		super(context, R.layout.list_item_bucket);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// itemLayout ends up equal to the layout given to super; getView inflates from this field,
		// not from super.
		this.itemLayout = R.layout.list_item_bucket;
	}
	@Override
	public final View getView(final int position, View view, final ViewGroup parent) {
		// Recycled rows keep their holder in the tag, so the child views are looked up only once
		// per row.
		if (view == null) {
			// Inflated without a parent, so the row's layout params are not taken from the list.
			view = inflater.inflate(itemLayout, null);
			view.setTag(new BucketItemHolder(view));
		}
		final BucketItemHolder tag = (BucketItemHolder) view.getTag();
		final ListEntry item = (ListEntry) this.getItem(position);
		item.bindView(tag);
		return view;
	}

	@Override
	public final void sort(final Comparator comparator) {
		super.sort(comparator);
	}
}
