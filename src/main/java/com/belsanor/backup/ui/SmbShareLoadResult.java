/*
 * Result of one share load, where status 0 carries the share list, 202 carries an authentication
 * message, and other codes such as 200 or 201 carry neither.
 */
package com.belsanor.backup.ui;

import java.util.ArrayList;

public final class SmbShareLoadResult {
    final SmbShareLoadTask task;
    final ArrayList shares;
    final int status;
    final String message;

    private SmbShareLoadResult(SmbShareLoadTask task, int status, String mMessage, ArrayList smbShareList)
    {
        this.task = task;
        this.status = status;
        this.message = mMessage;
        this.shares = smbShareList;
    }

    public SmbShareLoadResult(SmbShareLoadTask task, String mMessage) 
    {
        // SmbShareLoadTask reacts to 202 by showing its dialog 1 instead of finishing.
        this(task, 202, mMessage, null);
    }

    public SmbShareLoadResult(SmbShareLoadTask task, int status) 
    {
        this(task, status, null, null);
    }

    public SmbShareLoadResult(SmbShareLoadTask task, ArrayList smbShareList) 
    {
        this(task, 0, null, smbShareList);
    }
}
