/*
 * Gates entry to the dashboard on a licence check. onCreate wires the retry and market buttons,
 * creates the LicenseChecker and posts LicenseCheckRunnable to a Handler, so the first check
 * starts only after onCreate has returned. checkLicense puts the screen into its checking state
 * and hands a LicenseCallbackImpl to the checker. allow, dontAllow and applicationError are the
 * three outcomes; the last two hand their view changes to runnables.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;
import com.belsanor.backup.R;
import com.belsanor.backup.util.UiUtils;

/**
 * Licence check of a pro build, before the dashboard: shows the status, a spinner while the check
 * runs, and on refusal the retry and market buttons.
 */
public class LicenseActivity extends Activity {
    TextView statusText;
    View progressView;
    View retryButton;
    View marketButton;
    private LicenseChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        statusText = (TextView) findViewById(R.id.license_status);
        progressView = findViewById(R.id.license_progress);
        retryButton = findViewById(R.id.license_retry);
        marketButton = findViewById(R.id.license_market);
        retryButton.setOnClickListener(new LicenseRetryClickListener(this));
        marketButton.setOnClickListener(new MarketLinkClickListener(this));
        checker = new LicenseChecker(this);
        new Handler().post(new LicenseCheckRunnable(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checker is created in onCreate, so it is never null here once onCreate has
        // completed.
        checker.onDestroy();
    }

    void checkLicense() {
        statusText.setText(R.string.checking_license);
        progressView.setVisibility(View.VISIBLE);
        // Both buttons are hidden at the start of every check, including one started by retry.
        retryButton.setVisibility(View.GONE);
        marketButton.setVisibility(View.GONE);
        checker.checkAccess(new LicenseCallbackImpl(this));
    }

    void retry() {
        checkLicense();
    }

    void allow() {
        UiUtils.startMainActivity(this);
        // Finishing removes the licence screen, so pressing back on the dashboard does not return
        // to it.
        finish();
    }

    void dontAllow() {
        // runOnUiThread lets this be called from any thread; the view changes happen inside the
        // runnable.
        runOnUiThread(new LicenseDeniedRunnable(this));
    }

    void applicationError(com.android.vending.licensing.m errorCode) {
        runOnUiThread(new LicenseResponseRunnable(this, errorCode));
    }
}
