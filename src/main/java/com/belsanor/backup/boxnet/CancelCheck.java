/*
 * Adapts a TaskProgress to Cancellable so a stream wrapper can poll it; FtpTransport.copyTo wraps
 * each upload stream with one.
 */
package com.belsanor.backup.boxnet;

import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.util.Cancellable;

final class CancelCheck implements Cancellable {

	private final FtpTransport transport;
	private final TaskProgress progress;

	CancelCheck (FtpTransport transport, TaskProgress progress) {
		this.transport = transport;
		this.progress = progress;
	}


	@Override
	public boolean isCancelled() {
		// With no progress nothing can cancel, so it reports false.
		return (progress!=null) ? progress.isCancelled() : false;
	}
}
