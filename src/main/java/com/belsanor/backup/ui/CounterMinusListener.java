/*
 * Minus button of the counter dialog, which lowers the activity's backupCount by one and shows the
 * new value only while the count is above 1, so 1 is the floor.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class CounterMinusListener implements View.OnClickListener {
        final CounterDialogBuilder holder;

        CounterMinusListener(CounterDialogBuilder holder) {
			this.holder = holder;
		}

        @Override
        public final void onClick(View view) {
            if (this.holder.activity.backupCount > 1) {
            	this.holder.activity.backupCount--;
            	this.holder.counterText.setText(Integer.toString(this.holder.activity.backupCount));
            }

        }
	}
