/*
 * Forwards FTPClient copy progress to a TaskProgress: each callback adds only the size of the
 * latest chunk, not the running total, and the event form is unpacked into the three-argument
 * form; FtpTransport.copyTo installs one per upload.
 */
package com.belsanor.backup.boxnet;

import com.belsanor.backup.contacts.TaskProgress;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

final class FtpCopyListener implements CopyStreamListener {
	
	private final FtpTransport transport;
	private final TaskProgress progress;

	FtpCopyListener (FtpTransport transport, TaskProgress progress) {
		this.transport = transport;
		this.progress = progress;
	}
	
	@Override
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		if (progress != null) {
			progress.addProgress(bytesTransferred);
		}
	}

	@Override
	public void bytesTransferred(CopyStreamEvent event) {
		bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
	}
}
