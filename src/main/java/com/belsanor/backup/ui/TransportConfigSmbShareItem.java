/*
 * List row for one SMB share on the share picker, drawn through IconItem with a folder icon. The
 * title is the share's name, and the description is the name of the configuration being edited.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.widget.IconItem;

import jcifs.smb.SmbFile;

public final class TransportConfigSmbShareItem extends IconItem
{

    /**
     * Leaves file null; only the public constructor fills it.
     */
    private TransportConfigSmbShareItem(UpdateTransportConfigSmbShareListActivity activity, String title, String description)
    {
        super(title, R.drawable.ic_folder, description);
        this.activity = activity;
    }

    /**
     * The label is the share's name; the second text comes from activity.config, which must be
     * non-null here.
     */
    public TransportConfigSmbShareItem(UpdateTransportConfigSmbShareListActivity activity, SmbFile file)
    {
        // The title keeps whatever getName returns for the share, unchanged.
        this(activity, file.getName(), activity.config.getName());
        this.file = file;
    }

    final UpdateTransportConfigSmbShareListActivity activity;
    SmbFile file;
}
