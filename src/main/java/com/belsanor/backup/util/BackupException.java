/*
 * Checked exception for backup failures, carrying a readable message or none and adding no state
 * beyond what Exception holds.
 */
package com.belsanor.backup.util;

/**
 * Exceptions related to backup activity.
 */
public final class BackupException extends Exception {

	/**
	 * Create a BackupException with a detailed message.
	 * @param detailMessage Specific failure as readable string.
	 */
	public BackupException(final String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Create a generic exception without details.
	 */
	public BackupException() {
		super();
	}
}
