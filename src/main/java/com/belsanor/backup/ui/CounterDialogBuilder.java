/*
 * Builds the backup-count dialog with id 1 from a layout holding a number field and plus, minus,
 * OK and ALL buttons. Each button gets its own listener class that reads and writes the activity's
 * backupCount. The listeners reach the activity and counterText through this builder, so
 * createDialog must set counterText before any button is pressed.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsanor.backup.R;

final class CounterDialogBuilder {
		TextView counterText;
		final UpdateBackupTaskTimeActivity activity;

		CounterDialogBuilder(UpdateBackupTaskTimeActivity activity) {
			this.activity = activity;
		}

		final Dialog createDialog() 
		{
			View v = View.inflate(this.activity, R.layout.dialog_counter, null);
			this.counterText = (TextView) v.findViewById(R.id.backup_counter);
			// A count of -1, as set by the ALL button, is shown and stored as 2, so the dialog
			// never displays -1.
			if (this.activity.backupCount == -1) {
				this.counterText.setText(Integer.toString(2));
				this.activity.backupCount = 2;
			} else
				this.counterText.setText(Integer.toString(this.activity.backupCount));
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setIcon(0);
			builder.setCancelable(true);
			// Cancelling with the back key also drops the dialog, using the same
			// dismiss-and-remove steps as closeDialog.
			builder.setOnCancelListener(new CounterCancelListener(this));

			Button plusButton = (Button) v.findViewById(R.id.button_plus);
			Button minusButton = (Button) v.findViewById(R.id.button_minus);
			Button okButton = (Button) v.findViewById(R.id.buttonOK_counter);
			Button allButton = (Button) v.findViewById(R.id.buttonALL_counter);

			plusButton.setOnClickListener(new CounterPlusListener(this));
			allButton.setOnClickListener(new CounterAllListener(this));
			minusButton.setOnClickListener(new CounterMinusListener(this));
			// OK is handled by CounterOkListener; the builder has no dialog buttons of its
			// own.
			okButton.setOnClickListener(new CounterOkListener(this));

			builder.setView(v);

			return builder.create();
		}

		/** Closes the dialog and drops it, so the next open rebuilds it from the current count. */
		final void closeDialog() {
			this.activity.dismissDialog(1);
			this.activity.removeDialog(1);
		}
}
