/*
 * Holds the four views of one list row, looked up once so entries can bind data without repeated
 * findViewById calls.
 */
package com.belsanor.backup.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;

final class BucketItemHolder {
	final ImageView icon;
	final TextView  title;
	final TextView  subtitle;
	final ImageView moreButton;

	BucketItemHolder(final View view) {
		this.icon = (ImageView) view.findViewById(R.id.icon);
		// Title and subtitle use the platform's text1 and text2 ids, while the icon and more
		// button use app ids.
		this.title = (TextView)view.findViewById(android.R.id.text1);
		this.subtitle = (TextView)view.findViewById(android.R.id.text2);
		this.moreButton = (ImageView) view.findViewById(R.id.bucket_meta_more);
	}

}
