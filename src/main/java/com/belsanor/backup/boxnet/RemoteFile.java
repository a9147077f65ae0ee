/*
 * Defines a listing entry in a storage backend: its name, path, size, directory flag and
 * parent-link flag.
 */
package com.belsanor.backup.boxnet;

public interface RemoteFile {

    /**
     * True for the link to the parent directory that listFiles puts first.
     */
    public boolean isHidden();

    public boolean isDirectory();

    public String getName();

    public String getPath();

    public long getSize();
}
