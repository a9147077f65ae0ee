package com.belsanor.backup.ui;

/**
 * Implementation of the callback for validating the server response.
 */
final class LicenseCallbackImpl implements com.android.vending.licensing.l {

    /** The activity. */
    final LicenseActivity activity;

    /**
     * Creates a new instance of the handler.
     *
     * @param activity the activity
     */
    LicenseCallbackImpl(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        // All three callbacks drop results once the activity is finishing, so no UI is touched on
        // a closing screen.
        if (!activity.isFinishing()) {
            activity.allow();
        }
    }

    @Override
    public final void b() {
        if (!activity.isFinishing()) {
            activity.dontAllow();
        }
    }

    @Override
    public final void a(com.android.vending.licensing.m errorCode) {
        if (!activity.isFinishing()) {
            activity.applicationError(errorCode);
        }
    }
}
