package com.belsanor.backup.ui;

import com.belsanor.backup.R;
import com.belsanor.backup.util.DialogConfig;

final class AboutLoaderHolder
{

    /**
     * Creates all three tasks up front, each with a DialogConfig of null and the txt_wait text.
     */
    AboutLoaderHolder(AboutActivity aboutactivity)
    {
        shareLoader = new ExportTask(aboutactivity, new DialogConfig(null, aboutactivity.getString(R.string.txt_wait)));
        folderLoader = new ImportPreviewTask(aboutactivity, new DialogConfig(null, aboutactivity.getString(R.string.txt_wait)));
        fileLoader = new ImportDataTask(aboutactivity, new DialogConfig(null, aboutactivity.getString(R.string.txt_wait)));
    }

    ExportTask shareLoader;
    ImportPreviewTask folderLoader;
    ImportDataTask fileLoader;
}
