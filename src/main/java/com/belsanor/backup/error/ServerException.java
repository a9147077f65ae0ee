/*
 * A BackupIOException subtype that adds nothing beyond an optional message.
 */
package com.belsanor.backup.error;

public final class ServerException extends BackupIOException
{

    protected ServerException()
    {
    }


    public ServerException(String message)
    {
        super(message);
    }

}
