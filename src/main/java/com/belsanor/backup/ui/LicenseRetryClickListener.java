package com.belsanor.backup.ui;

import android.view.View;

/**
 * Click listener for retrying the license check.
 */
final class LicenseRetryClickListener implements View.OnClickListener {

    /** The activity. */
    final LicenseActivity activity;

    /**
     * Creates a new listener.
     *
     * @param activity the activity
     */
    LicenseRetryClickListener(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every click calls retry; repeated clicks are not filtered here.
        activity.retry();
    }
}
