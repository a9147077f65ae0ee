/*
 * Cancel handler for the counter dialog that dismisses dialog 1 and removes it, so the next open
 * rebuilds it, leaving backupCount as the buttons left it.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class CounterCancelListener implements DialogInterface.OnCancelListener {
        final CounterDialogBuilder holder;

        CounterCancelListener(CounterDialogBuilder holder) {
			this.holder = holder;
		}

        @Override
        public final void onCancel(DialogInterface dialog) 
        {
        	this.holder.activity.dismissDialog(1);
        	this.holder.activity.removeDialog(1);
        }
	}
