/*
 * Immutable outcome of a bucket delete, carrying a status code and a message that is empty except
 * in results built from an exception.
 */
package com.belsanor.backup.ui;

/**
 * Codes are 1 success, 2 exception with message, 3 auth failed and 4 unknown host.
 */
final class DeleteBucketResult {

	final int code;

	final String message;

	public DeleteBucketResult(final Exception exception) {
		code = 2;
		message = exception.getMessage();
	}

	public DeleteBucketResult(final int code) {
		this.code = code;
		message = "";
	}

	final static int DELETE_AUTH_FAILED = 3;

	final static int DELETE_SUCCESS = 1;

	final static int DELETE_UNKNOWN_HOST = 4;
}
