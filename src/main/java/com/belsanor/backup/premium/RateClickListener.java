/*
 * Handles the OK button of the rate dialog. It records the press in preferences so
 * FeatureGate.showRateDialog stops asking, then opens the app's page in the Amazon or Google
 * market.
 */
package com.belsanor.backup.premium;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belsanor.backup.R;
import com.belsanor.backup.util.PrefsUtils;

/**
 * A specialized listener for rate dialog events
 * 
 */
final class RateClickListener implements DialogInterface.OnClickListener {
	
	final FeatureGate feature;
	private final Context context;
	private final int rateCount;
	
	RateClickListener(FeatureGate feature, Context context, int rateCount) {
		this.feature = feature;
		this.context = context;
		this.rateCount = rateCount;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PrefsUtils.putInt2(context, "RATE_PRESSED", rateCount+1);
        Uri url = feature.isAmazonMarket() ?
            Uri.parse(context.getString(R.string.market_url_amazon)) :
            Uri.parse(context.getString(R.string.market_details_url_google_pro));
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // NEW_TASK lets the view be started from a context that is not an activity.
        // EXCLUDE_FROM_RECENTS keeps the market page out of the recent-tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
            Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
}
