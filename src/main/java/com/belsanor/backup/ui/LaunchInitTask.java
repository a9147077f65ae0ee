/*
 * Gathers launch decisions off the main thread. It reads EULA acceptance and the recorded version
 * code from preferences, compares that code with the package's current one, and asks the promo
 * helper for visibility and page, all into a fresh LaunchState. onPostRun then copies that result
 * into the activity's launchState and only afterwards calls onInitFinished, so the activity sees
 * the filled state when notified.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.util.InstalledVersionRecorder;
import com.belsanor.backup.util.PackageInfoUtils;
import com.belsanor.backup.util.PrefsUtils;
import com.belsanor.backup.util.PromoHelper;
import com.belsanor.backup.util.WeakAsyncTask;

/**
 * Task for querying the launch state.
 */
final class LaunchInitTask extends WeakAsyncTask {

    /**
     * Creates a new instance.
     *
     * @param activity the activity
     */
    public LaunchInitTask(LaunchActivity activity) {
        super(activity);
    }

    @Override
    protected final Object runInBackground(Object caller, Object... params) {
        final LaunchActivity activity = (LaunchActivity) caller;
        final LaunchState result = new LaunchState();

        // Check whether the EULA was accepted
        result.acceptedEula = PrefsUtils.getIntRes(activity, R.string.pref_key_accepted_eula) == 1;

        final int installedVersion
                = PrefsUtils.getIntRes(activity, R.string.pref_key_installed_version);

        // The match below is strict equality, so a lower recorded code (14 against a current 13)
        // also gives false.
        final int currentVersion = PackageInfoUtils.getVersionCode(activity);

        // Last installed version is unknown, save current version
        if (installedVersion == 0) {
            InstalledVersionRecorder.record(activity);
            result.acceptedUpgrade = true;
        } else {
            // Validate installed version with current version
            result.acceptedUpgrade = installedVersion == currentVersion;
        }

        // Query promo
        final PromoHelper promoHelper = new PromoHelper(activity);

        result.enabledNotify = promoHelper.isVisible();
        result.pageNotify = promoHelper.currentPage();

        return result;
    }

    @Override
    protected final void onPostRun(Object caller, Object result) {
        final LaunchActivity activity = (LaunchActivity) caller;
        final LaunchState info = (LaunchState) result;
        // copyFrom sets ready to true, and it must run before onInitFinished, which would
        // otherwise see stale values.
        activity.launchState.copyFrom(info);
        activity.onInitFinished();
    }
}
