/*
 * Builds a list of promotions from three parallel resource arrays and shows one at a time in a
 * banner view. A next button cycles through them. The constructor resolves drawables and links and
 * wires the views. PromoNextListener calls next and then showCurrent, which also attaches the
 * market link through IntentClickListener.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;

import java.util.ArrayList;

/**
 * A cycling promotional banner built from resource arrays
 *
 */
public final class PromoBanner {

	/** Context used to resolve resources and launch intents */
    final Context context;
	/** Promoted items shown in turn */
	private final ArrayList<ContentRef> items;
	/** UI components to be used within the banner itself */
	private final ImageView imageView, marketView;
	private final TextView infoView;
	private final View nextButton;
	
	/** Default constructor */
	public PromoBanner(Context context, View bannerView) {
		this.context = context;
		Resources res = context.getResources();
		// The three arrays are read by the same index, so descriptions and links need at least as
		// many entries as drawable names.
		String[] names = res.getStringArray(R.array.promo_drawables);
		String[] comments = res.getStringArray(R.array.promo_descriptions);
		String[] uris = res.getStringArray(R.array.promo_urls_google);
		items = new ArrayList<ContentRef>(names.length);
		for (int i = 0; i < names.length; i++){
		    String drawableName = names[i];
		    String description = comments[i];
            // getIdentifier returns 0 when no drawable has that name. Such an entry is kept only
            // if it has a description.
            int id = res.getIdentifier(drawableName, "drawable", context.getPackageName());
            if (id == 0 && TextUtils.isEmpty(description)) {
                // Neither an image nor a description: skip the entry
                continue;
            }
            Uri uri = Uri.parse(uris[i]);
            items.add(new ContentRef(uri, id, description));
		}
		imageView = (ImageView) bannerView.findViewById(R.id.promo_image);
		infoView = (TextView) bannerView.findViewById(R.id.promo_info);
		marketView = (ImageView) bannerView.findViewById(R.id.promo_market);
		nextButton = bannerView.findViewById(R.id.promo_btn_next);
		// Example: three names with one skipped leave two items, so the button is shown. One item
		// or none hides it.
		if (items.size() > 1)
			nextButton.setOnClickListener(new PromoNextListener(this));
		else
			nextButton.setVisibility(View.GONE);
	}

	/** Current position in the cycling series */
	private int index = 0;
		
	/** Advance within the series */
	public final void next() {
		// Wraps to the start: with three items the index runs 0, 1, 2, 0.
		if (index == items.size()-1)
			index = 0;
		else
			index++;
	}

	/** Shows the item at the current position */
	public final void showCurrent() {
		ContentRef item = items.get(index);
		// Text
		if (TextUtils.isEmpty(item.title)) {
			infoView.setVisibility(View.GONE);
		}
		else {
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(item.title);
		}
		// Image
		if (item.imageRes == 0){
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(item.imageRes);
		}
		// Market
		if (item.uri == null){
			marketView.setVisibility(View.GONE);
		}
		else {
			// The click listener is replaced on every call, so the link always matches the item on
			// screen.
			Intent intent = new Intent(Intent.ACTION_VIEW, item.uri);
			marketView.setVisibility(View.VISIBLE);
			marketView.setOnClickListener(new IntentClickListener(this, intent));
		}
	}

}
