package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;
import com.belsanor.backup.R;

/**
 * Checks the licence with the Market before the dashboard; a refusal offers retry and the market page.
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
		statusText.post(new LicenseCheckRunnable(this));
	}

	@Override
	protected void onDestroy() {
		checker.onDestroy();
		super.onDestroy();
	}

	final void checkLicense() {
		progressView.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		marketButton.setVisibility(View.GONE);
		checker.checkAccess(new LicenseCallbackImpl(this));
	}

	final void retry() {
		checkLicense();
	}

	final void allow() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	final void dontAllow() {
		runOnUiThread(new LicenseDeniedRunnable(this));
	}

	final void applicationError(com.android.vending.licensing.m errorCode) {
		runOnUiThread(new LicenseResponseRunnable(this, errorCode));
	}
}
