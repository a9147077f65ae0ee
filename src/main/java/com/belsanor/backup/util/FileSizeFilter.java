/*
 * FileFilter that judges each entry by its hidden flag, type and length, all read from the file
 * system when accept is called.
 */
package com.belsanor.backup.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts non-hidden files and folders. With a positive limit, files are accepted only
 * if their length is below it.
 */
public final class FileSizeFilter implements FileFilter {

    private final long maxSize;

    public FileSizeFilter(long size) {
        maxSize = size;
    }
    @Override
    public final boolean accept(File f) {
        boolean result = false;
        if (!f.isHidden()) {
            // Zero or a negative size means no limit, and directories pass whatever the limit.
            if (maxSize <= 0 || f.isDirectory()) {
                result = true;
            } else {
                // The bound is strict: with a limit of 1024 a 1023-byte file passes and a
                // 1024-byte file is rejected.
                result = f.length() < maxSize;
            }
        }
        return result;
    }
}
