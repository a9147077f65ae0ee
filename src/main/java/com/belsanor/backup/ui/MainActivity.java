/*
 * Dashboard that starts TransportTypeListActivity for backup or restore and AboutActivity for
 * about, each from a click handler that takes the tapped View. The options menu is handed wholly
 * to the FeatureGate held by BackupApplication, which is looked up again on every menu callback.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.premium.FeatureGate;
import com.belsanor.backup.util.PromoPanelController;

/**
 * The dashboard: backup, restore, about and the promo drawer.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The controller is not kept; only what its constructor does with the root view remains.
		new PromoPanelController(this, findViewById(R.id.main_root));
	}

	public void onBackupClick(View v) {
		startActivity(TransportTypeListActivity.backupIntent(this));
	}

	public void onRestoreClick(View v) {
		startActivity(TransportTypeListActivity.restoreIntent(this));
	}

	public void onAboutClick(View v) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private FeatureGate getBackupEngine() {
		// The application context must be a BackupApplication, or the cast throws.
		return ((BackupApplication) getApplicationContext()).getBackupEngine();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getBackupEngine().addMenuItems(menu);
		// The menu is shown only when the gate has added at least one visible item.
		return menu.hasVisibleItems();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		getBackupEngine().updateMenu(menu);
		return menu.hasVisibleItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getBackupEngine().onMenuItemSelected(item);
		// Every selection is reported as handled, whatever the gate did with it.
		return true;
	}
}
