package com.belsanor.backup.ui;

import java.util.ArrayList;

/**
 * Outcome of one share load: code 0 carries shares, 202 carries a message, and other codes carry
 * neither.
 */
public final class LoadResult2
{

    public LoadResult2(SmbShareListTask smbsharelisttask, ArrayList arraylist)
    {
        this(smbsharelisttask, 0, null, arraylist);
    }

    public LoadResult2(SmbShareListTask smbsharelisttask, int i)
    {
        this(smbsharelisttask, i, null, null);
    }

    public LoadResult2(SmbShareListTask smbsharelisttask, String s)
    {
        this(smbsharelisttask, 202, s, null);
    }

    private LoadResult2(SmbShareListTask smbsharelisttask, int i, String s, ArrayList arraylist)
    {
        task = smbsharelisttask;
        code = i;
        message = s;
        shares = arraylist;
    }

    final int code;
    final String message;
    final ArrayList shares;
    final SmbShareListTask task;
}
