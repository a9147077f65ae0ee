package com.belsanor.backup.ui;

/**
 * Task for executing the license check.
 */
final class LicenseCheckRunnable implements Runnable {

    /** The activity. */
    final LicenseActivity activity;

    /**
     * Creates a new instance of the task.
     *
     * @param activity the activity
     */
    LicenseCheckRunnable(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Wrapping the call in a Runnable lets it be posted for later execution.
        activity.checkLicense();
    }
}
