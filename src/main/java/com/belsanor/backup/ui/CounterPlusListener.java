/*
 * Plus button of the counter dialog, which raises backupCount by one and updates counterText only
 * below 10, so from 9 one press gives 10 and later presses do nothing.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class CounterPlusListener implements View.OnClickListener {
        final CounterDialogBuilder holder;

        CounterPlusListener(CounterDialogBuilder holder) {
			this.holder = holder;
		}

        @Override
        public final void onClick(View view) {
            if (this.holder.activity.backupCount < 10) {
            	this.holder.activity.backupCount++;
            	this.holder.counterText.setText(Integer.toString(this.holder.activity.backupCount));
            }
        }
	}
