/*
 * Click handler for the counter dialog's ALL button, which stores -1 as the count and closes
 * dialog 1.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class CounterAllListener implements View.OnClickListener {
        final CounterDialogBuilder holder;

        CounterAllListener(CounterDialogBuilder holder) {
			this.holder = holder;
		}

        @Override
        public final void onClick(View view) {
            // A later createDialog turns -1 back into 2.
            this.holder.activity.backupCount = -1;
            this.holder.activity.updateCounterView();
            this.holder.activity.dismissDialog(1);
            this.holder.activity.removeDialog(1);

        }
	}
