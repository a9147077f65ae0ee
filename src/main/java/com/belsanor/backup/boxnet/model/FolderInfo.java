/*
 * Immutable holder of one listed folder. BoxNetFileSystem keeps a stack of these as its working
 * directory and uses each id in its listing and create requests.
 */
package com.belsanor.backup.boxnet.model;

/**
 * A folder of a Box.net folder listing; the root folder has id "0".
 */
public final class FolderInfo {
    private final String id;
    private final String name;
    private final long lastModified;

    public FolderInfo(String id, String name, long lastModified) {
        this.id = id;
        this.name = name;
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }
}
