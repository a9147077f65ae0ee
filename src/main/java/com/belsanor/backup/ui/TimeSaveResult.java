/*
 * Save outcome where status 1 means saved with an empty message and 2 carries an error message.
 */
package com.belsanor.backup.ui;

final class TimeSaveResult {
	final int status;
	final String message;

	public TimeSaveResult(String mMessage) {
		this.status = 2;
		this.message = mMessage;
	}

	public TimeSaveResult() {
		this.status = 1;
		this.message  = "";
	}
}
