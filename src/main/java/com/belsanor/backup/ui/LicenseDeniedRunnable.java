package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.R;

/**
 * UI update when the license is denied.
 */
final class LicenseDeniedRunnable implements Runnable {

    /** The activity. */
    final LicenseActivity activity;

    /**
     * Creates a new task.
     *
     * @param activity the activity
     */
    LicenseDeniedRunnable(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Touches views, so it must run on the UI thread.
        activity.statusText.setText(R.string.dont_allow);
        activity.progressView.setVisibility(View.GONE);
        // Both retry and store buttons become visible, unlike in LicenseResponseRunnable, which
        // hides them.
        activity.retryButton.setVisibility(View.VISIBLE);
        activity.marketButton.setVisibility(View.VISIBLE);
    }
}
