/*
 * Lets a downloaded cache file be handed out as an ordinary input stream. The file is deleted
 * right after the underlying stream has been closed.
 */
package com.belsanor.backup.boxnet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a downloaded cache file and deletes it on close.
 */
final class TempFileInputStream extends FileInputStream {

	private final File file;

	TempFileInputStream(File file) throws FileNotFoundException {
		super(file);
		this.file = file;
	}

	@Override
	public void close() throws IOException {
		super.close();
		file.delete();
	}
}
