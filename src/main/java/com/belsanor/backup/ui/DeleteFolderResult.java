/*
 * Immutable outcome of a folder delete. The exception constructor sets status 2 with the
 * exception's message. The int constructor sets any status with an empty message.
 */
package com.belsanor.backup.ui;

/**
 * Status 1 means success, 2 is an I/O error with its message and 3 is an authentication failure.
 */
final class DeleteFolderResult {
	final int status;
	final String message;

	public DeleteFolderResult(final Exception e) {
		this.status = 2;
		this.message = e.getMessage();
	}

	public DeleteFolderResult(final int error) {
		this.status = error;
		this.message = "";
	}
}
