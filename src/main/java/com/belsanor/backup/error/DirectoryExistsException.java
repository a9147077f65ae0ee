package com.belsanor.backup.error;

/**
 * Adds no fields; the subtype alone tells callers what kind of failure occurred.
 */
public final class DirectoryExistsException extends BackupIOException
{

}
