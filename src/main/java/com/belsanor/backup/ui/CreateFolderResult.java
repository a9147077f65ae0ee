/*
 * Outcome of a folder creation: status 1 with the new folder, or an error status with no folder.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.boxnet.RemoteFile;

final class CreateFolderResult {
	final int status;
	final RemoteFile folder;

	public CreateFolderResult(final RemoteFile file) {
		this.status = 1;
		this.folder = file;
	}

	public CreateFolderResult(final int error) {
		this.status = error;
		this.folder = null;
	}
}
