/*
 * List row for one SMB share, titled with the file's name, shown with a folder icon and described
 * by the activity config's name, and holding the SmbFile itself.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.widget.IconItem;

import jcifs.smb.SmbFile;

public final class SmbShareItem extends IconItem {
    SmbFile file;
    final UpdateBackupTaskSmbShareListActivity activity;

    public SmbShareItem(UpdateBackupTaskSmbShareListActivity activity, SmbFile file) 
    {
        this(activity, file.getName(), activity.config.getName());
        this.file = file;
    }

    private SmbShareItem(UpdateBackupTaskSmbShareListActivity activity, String title, String description) 
    {
        super(title, R.drawable.ic_folder, description);
        this.activity = activity;
    }
}
