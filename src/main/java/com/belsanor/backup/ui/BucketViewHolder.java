/*
 * Caches the icon, title, subtitle and overflow button views of one bucket row, each looked up
 * once by id from the row view.
 */
package com.belsanor.backup.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;

final class BucketViewHolder {
    final ImageView icon;

    final ImageView moreButton;

    final TextView subtitle;

    final TextView title;

    BucketViewHolder(final View view) {
	icon = (ImageView) view.findViewById(R.id.icon);
	title = (TextView) view.findViewById(android.R.id.text1);
	subtitle = (TextView) view.findViewById(android.R.id.text2);
	moreButton = (ImageView)
		view.findViewById(R.id.bucket_meta_more);
    }
}
