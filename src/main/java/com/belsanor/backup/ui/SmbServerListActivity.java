/*
 * Offers SMB servers found on the device's local network as choices for a backup or restore
 * location. A static block builds the 256 candidate addresses once per class load. scanNetwork
 * hands them, with the port list, to a HostScanTask on a new thread, and a SmbServerHandler bound
 * to this activity receives what the scan finds. Picking a row copies that host into the SmbConfig
 * from the intent and returns the config with RESULT_OK.
 */
package com.belsanor.backup.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.net.scan.HostScanTask;
import com.belsanor.backup.util.DeviceAddress;
import com.belsanor.backup.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SmbServerListActivity extends ListActivity {
	/**
	 * Built once when the class loads, so a later change of network is not reflected until the
	 * class is loaded again.
	 */
	private static final String[] serverAddresses;
	private static final int[] smbPorts;
	private String operation;
	BrowseListAdapter adapter;
	private SmbConfig config;
	static {
		// Candidate hosts: the first three parts followed by 0 to 255
		String network = DeviceAddress.get();
		if (network == null)
			network = "0.0.0";
		else {
			String[] parts = network.split("\\.");
			network = parts[0] + "." + parts[1] + "." + parts[2];
		}
		List<String> addresses = new ArrayList<String>();
		for (int i = 0; i <= 255; i++)
			addresses.add(network + "." + i);
		serverAddresses = addresses.toArray(new String[addresses.size()]);
		smbPorts = new int[] { 137, 138, 139, 445 };
	}

	public static Intent createIntent(Context context, String operation,
			AbstractConfig config) {
		Intent newIntent = new Intent(context, SmbServerListActivity.class);
		newIntent.putExtra("com.belsanor.backup.Operation", operation);
		newIntent.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
		return newIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			operation = intent.getStringExtra("com.belsanor.backup.Operation");
			if (operation == null) {
				finish();
			} else {
				String actionName;
				setContentView(R.layout.activity_settings_smb_servers);
				config = (SmbConfig) getIntent().getParcelableExtra(
						"com.belsanor.backup.CONFIG");
				adapter = new BrowseListAdapter(this, new ArrayList<SmbServerItem>());
				setListAdapter(adapter);
				if ("backup".equals(operation))
					actionName = getString(R.string.btn_backup);
				else
					actionName = getString(R.string.btn_restore);
				((TextView) findViewById(R.id.title_smb))
						.setText(getString(R.string.smb_entity_title, actionName));
				UiUtils.setInfoBar(this, R.string.help_configsmb_title_collapse,
						R.string.help_configsmb_title_unwrap,
						R.string.help_configsmb_description);
				scanNetwork();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SmbServerItem server = (SmbServerItem) adapter.getItem(position);
		String host = "smb://" + server.getTitle();
		// The intent may carry no config, so a fresh one is made here.
		if (config == null){
			config = new SmbConfig();
		}
		if(!config.getHost().equalsIgnoreCase( host ))
		{
			config.setDirectory( "" );
		}
		config.setHost( host );
		Intent intent = new Intent();
		intent.putExtra("com.belsanor.backup.CONFIG", (Parcelable) config);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	public void onHomeClick(View v) {
		UiUtils.startMainActivity(this);
	}

	public void onRefreshClick(View v) {
		scanNetwork();
	}

	/**
	 * Shows the progress indicator in place of the refresh button while inProgress is true, and
	 * the button again when it is false.
	 */
	void showRefreshProgress(boolean inProgress) {
		findViewById(R.id.btn_title_refresh).setVisibility(
				inProgress ? View.GONE : View.VISIBLE);
		findViewById(R.id.title_refresh_progress).setVisibility(
				!inProgress ? View.GONE : View.VISIBLE);
	}

	/**
	 * Each call starts a separate thread, and nothing here stops a refresh from running a second
	 * scan beside one still in progress.
	 */
	private void scanNetwork() {
		HostScanTask task = new HostScanTask(serverAddresses, smbPorts,
				new SmbServerHandler(this));
		new Thread(task).start();
	}
}
