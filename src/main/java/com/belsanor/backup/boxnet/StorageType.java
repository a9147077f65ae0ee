package com.belsanor.backup.boxnet;

/**
 * Kinds of storage backend; StorageBackend.getType returns one of these.
 */
public enum StorageType {

    FTP, SDCARD, SMB, DROPBOX, BOXNET

}
