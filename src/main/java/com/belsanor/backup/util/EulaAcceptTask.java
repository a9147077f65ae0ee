/*
 * Stores 1 under the pref_key_accepted_eula preference on a background thread to mark the eula
 * accepted; execute needs no arguments and yields no result.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belsanor.backup.R;

/**
 * Asynchronous task for updating eula accept status in a background
 * thread.
 */
final class EulaAcceptTask extends AsyncTask<Void, Void, Void> {

	private final Context context;

	EulaAcceptTask(Context context) {
		this.context = context;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		// Mark the eula as accepted
		PrefsUtils.putIntRes(context, R.string.pref_key_accepted_eula, 1);    
		return null;
	}
}
