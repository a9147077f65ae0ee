/*
 * Walks through a first-run sequence in which each dialog, once answered, records its step in
 * launchState and calls onInitFinished again to pick the next one. When the state is not yet
 * ready, LaunchInitTask runs first. After recreation, the saved state is restored and, if it is
 * ready, the sequence resumes directly. When nothing is pending, the activity opens
 * LicenseActivity or MainActivity and finishes itself.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.util.AcraConsentWriter;
import com.belsanor.backup.util.EulaAcceptor;
import com.belsanor.backup.util.InstalledVersionRecorder;
import com.belsanor.backup.util.PromoHelper;
import com.belsanor.backup.util.RawResourceReader;

/**
 * The launcher: the EULA, the what's-new note and the promo, each once, then the dashboard.
 */
public class LaunchActivity extends Activity {

	/**
	 * Shared by every dialog callback and saved into the instance bundle, so a recreated activity
	 * does not repeat steps already answered.
	 */
	LaunchState launchState = new LaunchState();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// Restoring comes before the ready check, so a recreated activity sees the flags saved in
		// onSaveInstanceState.
		if (savedInstanceState != null)
			launchState.restoreState(savedInstanceState);
		if (launchState.ready)
			onInitFinished();
		else
			new LaunchInitTask(this).execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		launchState.saveState(outState);
	}

	/** Shows the next pending step, or goes on to the dashboard. */
	final void onInitFinished() {
		if (!launchState.acceptedEula) {
			final View view = getLayoutInflater().inflate(R.layout.dialog_eula, null);
			((TextView) view.findViewById(R.id.eula_text))
					.setText(RawResourceReader.readRawResource(this, R.raw.eula));
			final CheckBox reports = (CheckBox) view.findViewById(R.id.eula_send_reports);
			new AlertDialog.Builder(this).setTitle(R.string.eula_title).setView(view)
					.setCancelable(false)
					.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EulaAcceptor.acceptEula(LaunchActivity.this);
							// Report consent is taken from the checkbox at the moment of
							// acceptance; the decline button only finishes and writes nothing.
							AcraConsentWriter.writeAccepted(LaunchActivity.this, reports.isChecked());
							launchState.acceptedEula = true;
							// The flag is set before the recursive call, so the next pending step
							// shows; without it the EULA dialog would reappear.
							onInitFinished();
						}
					})
					.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		} else if (!launchState.acceptedUpgrade) {
			new AlertDialog.Builder(this).setTitle(R.string.whatsnew_title)
					.setMessage(RawResourceReader.readRawResource(this, R.raw.whatsnew))
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							InstalledVersionRecorder.record(LaunchActivity.this);
							launchState.acceptedUpgrade = true;
							onInitFinished();
						}
					}).show();
		} else if (launchState.enabledNotify && !launchState.acceptedNotify) {
			// The page is copied into a final local because the anonymous listener below reads it
			// after this method has returned.
			final int page = launchState.pageNotify;
			final View view = getLayoutInflater().inflate(R.layout.dialog_launch_promo, null);
			view.findViewById(PromoHelper.launchPromoId(page)).setVisibility(View.VISIBLE);
			DialogInterface.OnClickListener next = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons share this listener. Only the positive one opens the promo
					// link, but either one marks the promo done.
					if (which == DialogInterface.BUTTON_POSITIVE)
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(PromoHelper.promoUrl(LaunchActivity.this, page))));
					launchState.markNotifyAccepted();
					onInitFinished();
				}
			};
			new AlertDialog.Builder(this).setView(view).setCancelable(false)
					.setPositiveButton(R.string.promo_market, next)
					.setNegativeButton(R.string.promo_close, next).show();
		} else {
			// a pro build checks its licence first
			boolean pro = ((BackupApplication) getApplicationContext()).getBackupEngine().isProVersion();
			startActivity(new Intent(this, pro ? LicenseActivity.class : MainActivity.class));
			// finish removes the launcher, so pressing back on the next screen does not return
			// here.
			finish();
		}
	}
}
