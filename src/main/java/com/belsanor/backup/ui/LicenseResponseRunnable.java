package com.belsanor.backup.ui;

import android.util.Log;
import android.view.View;

import com.belsanor.backup.R;

/**
 * Update of the progress indicator during license response processing.
 */
final class LicenseResponseRunnable implements Runnable {

    /** The activity. */
    final LicenseActivity activity;

    /** The response. */
    private final com.android.vending.licensing.m response;

    /**
     * Creates a new task.
     *
     * @param activity the activity
     * @param response the response
     */
    LicenseResponseRunnable(LicenseActivity activity, com.android.vending.licensing.m response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public final void run() {
        // Everything is hidden first, so each case only turns on what it needs.
        activity.progressView.setVisibility(View.GONE);
        activity.marketButton.setVisibility(View.GONE);
        activity.retryButton.setVisibility(View.GONE);

        switch (response) {
            case CHECK_IN_PROGRESS:
                // In progress shows only the spinner; statusText keeps its current text.
                activity.progressView.setVisibility(View.VISIBLE);
                break;
            // Every other response is logged by name and shown as a general check error.
            default:
                Log.e("com.belsanor.backup", response.name());
                activity.statusText.setText(R.string.license_check_error);
        }
    }
}
