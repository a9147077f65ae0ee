/*
 * Stores the acra consent flag in preferences on a background thread, under the key named by the
 * pref_key_accepted_acra string resource.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belsanor.backup.R;

/**
 * Asynchronous task for updating ACRA accept status in a background thread.
 */
final class AcraConsentTask extends AsyncTask<Boolean, Void, Void> {

	private final Context context;

	AcraConsentTask(Context context) {
		this.context = context;
	}

	@Override
	protected final Void doInBackground(Boolean... params) {
		// Only the first argument is read; executing with no arguments throws, and a null Boolean
		// fails on unboxing.
		boolean accept = params[0];

		PrefsUtils.putBoolean(context, context.getString(R.string.pref_key_accepted_acra), accept);
		return null;
	}
}
