/*
 * Wraps one private SharedPreferences file shared by the whole app, so every getter and setter
 * here uses the same store. Each write opens a fresh editor through edit and calls commit. The Res
 * variants first turn a string resource id into the key.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Useful little helpers for SharedPreferences
 * 
 */
public final class PrefsUtils {
	
	/**
	 * Convenience method to store a boolean preference in the application SharedPreferences
	 * 
	 * @param context The context to be used to retrieve the SharedPreferences
	 * @param key The key for which to store the value
	 * @param value The value to store
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = edit(context);
		// commit writes synchronously on the calling thread, so a caller such as
		// FeatureGate.showRateDialog can read the value back at once.
		editor.putBoolean(key, value).commit();
	}

	public static void putIntRes(Context context, int resId, int value) {
		// The key is the text of the string resource, so changing that text moves the value to a
		// different key.
		putInt2(context, context.getString(resId), value);
	}


	/**
	 * Convenience method to store an int preference in the application SharedPreferences
	 * 
	 * @param context The context to be used to retrieve the SharedPreferences
	 * @param key The key for which to store the value
	 * @param value The value to store
	 */
	public static void putInt2(Context context, String key, int value) {
		SharedPreferences.Editor editor = edit(context);
		editor.putInt(key, value).commit();
	}
	
	public static int getIntRes(Context context, int resId) {
		// Unlike getInt2, no default can be given: a missing key reads as 0.
		return getInt2(context, context.getString(resId), 0);
	}

	/**
	 * Reads an int preference from the application SharedPreferences
	 * 
	 * @param context The context to be used to retrieve the SharedPreferences
	 * @param key The key used to retrieve the preference
	 * @param default_value Preference default
	 * @return The preference value (or its default)
	 */
	public static int getInt2(Context context, String key, int default_value) {
		// The file name and MODE_PRIVATE must match those in edit and getLong2, or reads and
		// writes would use different files.
		SharedPreferences prefs = context.getSharedPreferences("com.belsanor.backup.SharedPreferences", Context.MODE_PRIVATE);
		return prefs.getInt(key, default_value); 
	}
	
	/**
	 * Convenience method to store a long preference in the application SharedPreferences
	 * 
	 * @param context The context to be used to retrieve the SharedPreferences
	 * @param key The key for which to store the value
	 * @param value The value to store
	 */
	public static void putLong2(Context context, String key, long value) {
		SharedPreferences.Editor editor = edit(context);
		editor.putLong(key, value).commit();
	}
	
	/**
	 * Reads a long preference from the application SharedPreferences
	 * Does not allow for a default value (use 0)
	 * 
	 * @param context The context to be used to retrieve the SharedPreferences
	 * @param key The key used to retrieve the preference
	 * @return The preference value (or 0 by default)
	 */
	public static long getLong2(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("com.belsanor.backup.SharedPreferences", Context.MODE_PRIVATE);
		// A stored 0 and a missing key look the same here. A RATE_TIME that was never written
		// reads as 0.
		return prefs.getLong(key, 0l);
	}
	
	/**
	 * Opens an editor on the application SharedPreferences
	 * 
	 * @param context The context to be used to retrieve the SharedPreferences
	 * @return The Editor for a SharedPreferences object
	 */
	private static SharedPreferences.Editor edit(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.belsanor.backup.SharedPreferences", Context.MODE_PRIVATE);
		return prefs.edit();
	}
}
