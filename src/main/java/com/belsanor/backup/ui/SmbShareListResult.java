/*
 * Holds the value that one share-list load hands back. Each public constructor fixes one shape,
 * and all of them go through the private one, so the constructor a caller picks decides which of
 * message and shares is filled.
 */
package com.belsanor.backup.ui;

import java.util.ArrayList;

/**
 * Outcome of one share load: code 0 carries shares, 202 carries a message, and other codes carry
 * neither.
 */
public final class SmbShareListResult
{

    public SmbShareListResult(SmbShareListTask task, ArrayList shares)
    {
        this(task, 0, null, shares);
    }

    public SmbShareListResult(SmbShareListTask task, int code)
    {
        this(task, code, null, null);
    }

    public SmbShareListResult(SmbShareListTask task, String message)
    {
        this(task, 202, message, null);
    }

    /**
     * Only the public constructors reach this one, so message and shares are never both non-null.
     */
    private SmbShareListResult(SmbShareListTask task, int code, String message, ArrayList shares)
    {
        this.task = task;
        this.code = code;
        this.message = message;
        this.shares = shares;
    }

    final int code;
    final String message;
    final ArrayList shares;
    final SmbShareListTask task;
}
