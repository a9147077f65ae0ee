/*
 * Immutable record of one queued upload: the remote file name, the local cache file holding the
 * data, and the remote directory to store it in.
 */
package com.belsanor.backup.boxnet;

final class UploadJob
{
	final String filename;
	final String sourcePath;
	final String targetPath;

	@Override
	public String toString()
	{
		return "UploadJob [filename=" + filename + ", sourcePath=" + sourcePath + ", targetPath=" + targetPath + "]";
	}

	UploadJob(String filename, String sourcePath, String targetPath)
	{
		this.filename = filename;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}
}
