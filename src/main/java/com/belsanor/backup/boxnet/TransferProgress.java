/*
 * Progress callback for one Dropbox upload: it turns the running byte total it receives into
 * increments for TaskProgress and aborts the request set via setRequest once the task is
 * cancelled. DropboxTransport.copyTo creates one per file so reported starts at zero.
 */
package com.belsanor.backup.boxnet;

import com.belsanor.backup.contacts.TaskProgress;

import org.apache.http.client.methods.HttpRequestBase;

final class TransferProgress implements TransferCallback
{

	HttpRequestBase request;
	private final DropboxTransport owner;
	private final TaskProgress progress;
	private long reported;

	TransferProgress(DropboxTransport owner, TaskProgress progress) {
		this.owner = owner;
		this.progress = progress;
	}

	@Override
	public void onProgress(long totalBytesRead) {
		if (progress != null) {
			// the callback gives a running total, addProgress adds
			progress.addProgress(totalBytesRead - reported);
			reported = totalBytesRead;
			if (request != null) {
				if (progress.isCancelled()) {
					request.abort();
				}
			}
		}
	}

	@Override
	public void setRequest(HttpRequestBase request) {
		this.request = request;
	}
}
