/*
 * Immutable holder of one listed file. BoxNetFileSystem fills size in bytes from the listing and
 * lastModified in milliseconds.
 */
package com.belsanor.backup.boxnet.model;

/**
 * A file of a Box.net folder listing.
 */
public final class FileInfo {
    /**
     * The id, not the name, addresses the file in download and delete requests.
     */
    private final String id;
    private final String name;
    private final long size;
    private final long lastModified;

    public FileInfo(String id, String name, long size, long lastModified) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
