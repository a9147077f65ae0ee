/*
 * Handles the OK button of the premium dialog. Paid builds go to the in-app AboutActivity and all
 * other builds to the pro listing in the Amazon or Google market.
 */
package com.belsanor.backup.premium;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belsanor.backup.R;
import com.belsanor.backup.ui.AboutActivity;

/**
 * A specialized listener for premium dialog events
 * 
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
	
	final FeatureGate feature;
	private final Context context;
	
	UpgradeClickListener(FeatureGate feature, Context context) {
		this.feature = feature;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// A paid build needs a premium purchase to unlock (see FeatureGate.isUnlocked), so it is
		// sent to AboutActivity instead of the market listing.
		if (feature.isPaidVersion()) {
    		intent = new Intent(context, AboutActivity.class);
		}
		else {
	        Uri url = feature.isAmazonMarket() ?
	        	Uri.parse(context.getString(R.string.market_url_amazon)) :
	        	Uri.parse(context.getString(R.string.market_details_url_google_pro));
	    	intent = new Intent(Intent.ACTION_VIEW, url);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
									Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
		context.startActivity(intent);
	}
	
}
