/*
 * Per-run state lives in doneBytes, errorMessage and thread, which retry resets or replaces;
 * action and totalBytes are fixed once in onCreate. Without a RestoreAction extra, the activity
 * finishes before any view is set. The handle* methods only update views and the adapter. Dialog 2
 * is built once by onCreateDialog, but onPrepareDialog gives it the current errorMessage each time
 * it shows.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.model.EntityState;
import com.belsanor.backup.model.RestoreAction;
import com.belsanor.backup.service.RestoreWorker;
import com.belsanor.backup.util.UiUtils;

import java.util.ArrayList;

/**
 * Runs the restore of the entities chosen in the action (extra ACTION): a CancellableThread runs
 * RestoreWorker, whose reports reach the handle* methods on the UI thread through RestoreUiListener.
 * The list shows each entity's state, then the summary, or the error dialog with OK and retry.
 * Back cancels a running restore.
 */
public class RestoreActivity extends ListActivity {

	private RestoreAction action;
	private EntityProgressAdapter adapter;
	private ProgressBar progressBar;
	private CancellableThread thread;
	/** Sum of the entity sizes (-1 = unknown is left out), and the bytes reported so far. */
	private long totalBytes;
	private long doneBytes;
	/**
	 * Message of the last reported error; null makes the dialog show the generic connect-failed
	 * text.
	 */
	private String errorMessage;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getParcelableExtra("com.belsanor.backup.ACTION");
		}
		if (action == null) {
			// Returning here skips all setup; onDestroy still calls cancel, which tolerates a null
			// thread.
			finish();
			return;
		}
		setContentView(R.layout.activity_restore);
		adapter = new EntityProgressAdapter(this, action.getEntityMetas());
		setListAdapter(adapter);
		for (EntityMeta meta : (ArrayList<EntityMeta>) action.getEntityMetas()) {
			// Unknown sizes are not counted. Example: lengths 300, -1 and 700 give a totalBytes of
			// 1000.
			if (meta.length > 0) {
				totalBytes += meta.length;
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.restore_progress_bar);
		// Progress is kept as a percentage, so the maximum is 100 whatever the byte total.
		progressBar.setMax(100);
		retry();
	}

	@Override
	public void onBackPressed() {
		// Cancel comes first, because super.onBackPressed finishes the activity.
		cancel();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// A restore thread that is still running is told to stop when the activity goes away.
		cancel();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2) {
			RestoreDialogController controller = new RestoreDialogController(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.restore_failed);
			// An empty message is set at build time, so the dialog has a message area that
			// onPrepareDialog can fill later.
			builder.setMessage("");
			// All three handlers share one controller.
			builder.setPositiveButton(android.R.string.ok, new RestoreDialogOkListener(controller));
			builder.setNeutralButton(R.string.restore_retry, new RestoreDialogRetryListener(controller));
			builder.setOnCancelListener(new RestoreDialogCancelListener(controller));
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 2) {
			((AlertDialog) dialog).setMessage(errorMessage != null ? errorMessage
					: getString(R.string.error_connect_failed));
		}
	}

	public void onHomeClick(View v) {
		UiUtils.startMainActivity(this);
	}

	/** Stops a running restore; waits until the worker has left the entity it is in. */
	private void cancel() {
		// A thread that has finished or was never started is left alone.
		if (thread != null && thread.isAlive()) {
			thread.cancel();
		}
	}

	/** Starts the restore of every entity of the action, again from the first after an error. */
	@SuppressWarnings("unchecked")
	final void retry() {
		for (EntityMeta meta : (ArrayList<EntityMeta>) action.getEntityMetas()) {
			// Every entity returns to PENDING, including those that had already succeeded.
			meta.state = EntityState.PENDING;
		}
		adapter.notifyDataSetChanged();
		// Reset so that the percentage of a new run starts from zero.
		doneBytes = 0;
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		findViewById(R.id.restore_summary).setVisibility(View.GONE);
		((TextView) findViewById(R.id.restore_status)).setText(R.string.restore_running);
		// Each run gets its own backend from the action's settings and a new thread, which
		// replaces the previous one in the field.
		thread = new CancellableThread(new RestoreWorker(StorageFactory.create(action.getSettings()), this,
				action, new RestoreUiListener(this)));
		thread.start();
	}

	final void handleEntityStarted(EntityType type) {
		adapter.markRunning(type);
	}

	final void handleEntityResult(EntityType type, boolean success) {
		if (success) {
			adapter.markSucceeded(type);
		} else {
			adapter.markFailed(type);
		}
	}

	final void handleProgress(long bytes) {
		doneBytes += bytes;
		if (totalBytes > 0) {
			// Example: totalBytes 1000 and doneBytes 250 give 25. Reports past the total stay at
			// 100, and with a totalBytes of 0 the bar never moves.
			progressBar.setProgress((int) Math.min(100, doneBytes * 100 / totalBytes));
		}
	}

	final void handleSummary(BackupResult result) {
		progressBar.setVisibility(View.GONE);
		((TextView) findViewById(R.id.restore_status)).setText(R.string.restore_finished);
		StringBuilder text = new StringBuilder(result.getSummary(this));
		// The item list is always appended; the failure line is added only when its display text
		// is not empty.
		text.append('\n').append(getString(R.string.restore_items, result.getItemList().toDisplayString(this)));
		String failures = result.getFailureList().toDisplayString(this);
		if (failures.length() > 0) {
			text.append('\n').append(getString(R.string.restore_failure_items, failures));
		}
		TextView summary = (TextView) findViewById(R.id.restore_summary);
		summary.setText(text);
		summary.setVisibility(View.VISIBLE);
	}

	final void handleError(String message) {
		progressBar.setVisibility(View.GONE);
		((TextView) findViewById(R.id.restore_status)).setText(R.string.restore_failed);
		errorMessage = message;
		// No dialog is shown while the activity is finishing.
		if (!isFinishing()) {
			showDialog(2);
		}
	}

	/** Reported only after a cancel. */
	final void handleFinished() {
		progressBar.setVisibility(View.GONE);
		((TextView) findViewById(R.id.restore_status)).setText(R.string.restore_cancelled);
	}
}
