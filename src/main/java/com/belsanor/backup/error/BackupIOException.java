/*
 * Base IOException for the app's error types. The constructor without a message can be called only
 * by subclasses.
 */
package com.belsanor.backup.error;

import java.io.IOException;

public class BackupIOException extends IOException
{

    protected BackupIOException()
    {
    }

    public BackupIOException(String message)
    {
        super(message);
    }

}
