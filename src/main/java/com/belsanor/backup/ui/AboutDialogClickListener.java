/*
 * Dialog click handler that ignores which dialog and button fired and starts the import-data task
 * on the given About activity; the import-preview task is only stored.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;

final class AboutDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    AboutDialogClickListener(ImportPreviewTask owner, AboutActivity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AboutActivity.startImportDataTask(activity);
    }

    private final AboutActivity activity;
    final ImportPreviewTask owner;
}
