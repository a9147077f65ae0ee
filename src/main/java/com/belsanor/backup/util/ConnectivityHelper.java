/*
 * Static yes-or-no checks run before network or storage work. isOnline asks the connectivity
 * service about the active network, and the two storage checks compare the external storage state
 * string from Environment.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and external storage state, read at the time of the call.
 */
public final class ConnectivityHelper {

	private ConnectivityHelper() {
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline, so neither case throws.
		NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Mounted, writable or read-only. */
	public static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Unlike isStorageMounted, this returns false for a read-only card.
	 */
	public static boolean isStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
