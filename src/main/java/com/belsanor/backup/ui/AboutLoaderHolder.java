/*
 * Builds the About screen's export, import-preview and import-data tasks at once.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.util.DialogConfig;

final class AboutLoaderHolder
{

    AboutLoaderHolder(AboutActivity activity)
    {
        // Each task gets its own DialogConfig, each with a null first argument and the txt_wait
        // string.
        exportTask = new ExportTask(activity, new DialogConfig(null, activity.getString(R.string.txt_wait)));
        importPreviewTask = new ImportPreviewTask(activity, new DialogConfig(null, activity.getString(R.string.txt_wait)));
        importDataTask = new ImportDataTask(activity, new DialogConfig(null, activity.getString(R.string.txt_wait)));
    }

    ExportTask exportTask;
    ImportPreviewTask importPreviewTask;
    ImportDataTask importDataTask;
}
