package com.belsanor.backup.boxnet;

public interface RemoteFile {

    public boolean isUpDir();

    public boolean isDirectory();

    public String getName();

    public String getPath();
}
