package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.widget.IconItem;

import jcifs.smb.SmbFile;

public final class SmbShareItem2 extends IconItem
{

    private SmbShareItem2(UpdateTransportConfigSmbShareListActivity updatetransportconfigsmbsharelistactivity, String s, String s1)
    {
        super(s, R.drawable.ic_folder, s1);
        activity = updatetransportconfigsmbsharelistactivity;
    }

    /**
     * The label is the share's name; the second text comes from activity.config, which must be
     * non-null here.
     */
    public SmbShareItem2(UpdateTransportConfigSmbShareListActivity updatetransportconfigsmbsharelistactivity, SmbFile smbfile)
    {
        this(updatetransportconfigsmbsharelistactivity, smbfile.getName(), updatetransportconfigsmbsharelistactivity.config.getName());
        file = smbfile;
    }

    final UpdateTransportConfigSmbShareListActivity activity;
    SmbFile file;
}
