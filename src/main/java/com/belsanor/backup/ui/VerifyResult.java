package com.belsanor.backup.ui;

/**
 * Codes are 1 success, 2 exception with message, 3 auth failed and 4 unknown host.
 */
final class VerifyResult {

	final int code;

	final String message;

	public VerifyResult(final Exception exception) {
		code = 2;
		message = exception.getMessage();
	}

	public VerifyResult(final int code) {
		this.code = code;
		message = "";
	}

	final static int VERIFY_AUTH_FAILED = 3;

	final static int VERIFY_SUCCESS = 1;

	final static int VERIFY_UNKNOWN_HOST = 4;
}
