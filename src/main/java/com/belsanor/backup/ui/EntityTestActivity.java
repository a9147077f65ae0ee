/*
 * Screen that starts EntityTestService and keeps a ServiceStatusReceiver registered for two
 * broadcast actions while it exists. onTestStarted sets the status view, and onTestReady sets the
 * status and report views.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.service.EntityTestService;

/**
 * Runs the entity test service and shows its report.
 */
public class EntityTestActivity extends Activity {

	private ServiceStatusReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entity_test);
		receiver = new ServiceStatusReceiver(this);
		IntentFilter filter = new IntentFilter("com.belsanor.backup.action.STARTED");
		filter.addAction("com.belsanor.backup.action.READY");
		// Registration comes before startService, so a broadcast sent as soon as the service
		// starts is not missed.
		registerReceiver(receiver, filter);
		startService(new Intent(this, EntityTestService.class));
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate; a receiver left registered would outlive
		// and leak this activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	final void onTestStarted() {
		((TextView) findViewById(R.id.entity_test_status)).setText(R.string.entity_test_running);
	}

	final void onTestReady(String version, String report) {
		((TextView) findViewById(R.id.entity_test_status)).setText(version);
		((TextView) findViewById(R.id.entity_test_report)).setText(report);
	}
}
