/*
 * Value object implementing RemoteFile that the backends build from their own listing types: local
 * File, SmbFile, FTPFile, the FileInfo and FolderInfo models, or another entry type. Each
 * constructor fills the name, size, path, directory flag, hidden flag and timestamp once, and the
 * getters return them unchanged.
 */
package com.belsanor.backup.boxnet;

import java.io.File;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTPFile;

import com.belsanor.backup.boxnet.model.FileInfo;
import com.belsanor.backup.boxnet.model.FolderInfo;

public final class FileEntry implements RemoteFile {
    private boolean hidden;
    private final String path;
    private final String name;
    private final long size;
    private final boolean directory;
    private final long lastModified;

    public FileEntry(String name, long size, String path, boolean directory, boolean hidden, long lastModified) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.directory = directory;
        this.hidden = hidden;
        this.lastModified = lastModified;
    }

    public FileEntry(String path, FileInfo f) {
        this.name = f.getName();
        this.size = f.getSize();
        // The parent path is joined with the file name and made absolute, so "/backup" and "a.zip"
        // give "/backup/a.zip". hidden keeps its default false, and directory is fixed false.
        this.path = new File(new File(path), f.getName()).getAbsolutePath();
        this.directory = false;
        this.lastModified = f.getLastModified();
    }

    public FileEntry(com.a.a.h entry) {
        // The name is the last '/'-separated segment of the value also stored as the path, so
        // "x/y/c.zip" gives "c.zip". Java's split drops trailing empty strings, so "x/y/" gives
        // "y".
        this(entry.f.split("/")[entry.f.split("/").length - 1], entry.a, entry.f, entry.d_2, false, entry.j);
    }

    public FileEntry(FTPFile entry, String path) {
        // The caller's path is stored as given, and the FTP timestamp is read as milliseconds.
        this(entry.getName(), entry.getSize(), path, entry.isDirectory(), false, entry.getTimestamp().getTimeInMillis());
    }

    public FileEntry(String path, FolderInfo f, boolean hidden) {
        this.name = f.getName();
        // Folders always report size 0 and are always directories.
        this.size = 0;
        this.path = path;
        this.directory = true;
        this.lastModified = f.getLastModified();
        this.hidden = hidden;
    }

    public FileEntry(File f) {
        this(f, false);
    }

    public FileEntry(File f, boolean hidden) {
        this(f.getName(), f.length(), f.getAbsolutePath(), f.isDirectory(), hidden, f.lastModified());
    }

    public FileEntry(SmbFile f) throws SmbException {
        this(f, false);
    }

    public FileEntry(SmbFile f, boolean hidden) throws SmbException {
        // SmbFile getters may throw SmbException, which propagates to the caller.
        this(f.getName(), f.length(), f.getPath(), f.isDirectory(), hidden, f.getLastModified());
    }

    @Override
    public final boolean isHidden() {
        return hidden;
    }

    @Override
    public final boolean isDirectory() {
        return directory;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final long getSize() {
        return size;
    }

    @Override
    public final String toString() {
        // Entries print as their path.
        return path.toString();
    }
}
