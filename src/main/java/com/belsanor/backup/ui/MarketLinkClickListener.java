package com.belsanor.backup.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click listener for showing the app's Market link.
 */
final class MarketLinkClickListener implements View.OnClickListener {

    /** The activity. */
    final LicenseActivity activity;

    /**
     * Creates a new instance.
     *
     * @param activity the activity
     */
    MarketLinkClickListener(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The store page address is built from the running package name, so each package opens its
        // own page.
        final String uriString = "http://market.android.com/details?id=" + activity.getPackageName();
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        // Opens the page in whichever app handles the VIEW intent.
        activity.startActivity(marketIntent);
    }
}
