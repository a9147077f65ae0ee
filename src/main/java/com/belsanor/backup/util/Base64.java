/*
 * Wraps Android's Base64 decoder so that malformed input surfaces as the app's BackupException,
 * carrying the decoder's message, instead of an IllegalArgumentException.
 */
package com.belsanor.backup.util;

/**
 * Standard Base64 (RFC 2045) decoding that reports bad input as a BackupException.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String s) throws BackupException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new BackupException(e.getMessage());
		}
	}
}
