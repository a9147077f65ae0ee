/*
 * Background task behind the about screen's import preference. While it runs the preference is
 * disabled. In the background it picks a message by comparing a saved BackupSnapshot with the rows
 * already in the backup-task and transport-config tables. Afterwards it enables the preference
 * again and shows that message in an alert, where OK hands off to AboutDialogClickListener and
 * Cancel just closes the alert.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupSnapshot;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;
import com.belsanor.backup.util.RowCounter;

final class ImportPreviewTask extends ProgressTask {
    @Override
    protected final void showProgress(Context context) {
    	AboutActivity activity = (AboutActivity) context;
        super.showProgress(activity);
        activity.findPreference("import").setEnabled(false);
    }

    @Override
	protected final void onResult(Context context, Object result) 
    {
    	AboutActivity activity = (AboutActivity) context;
        String message = (String) result;
        super.onResult(activity, message);
        activity.findPreference("import").setEnabled(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new AboutDialogClickListener(this, activity));
        builder.show();
    }

    @Override
    protected final Object runInBackground(Object activity, Object... arr) 
    {
        return ImportPreviewTask.buildImportMessage((AboutActivity) activity);
    }

    private static String buildImportMessage(AboutActivity activity) 
    {
        BackupSnapshot bckupShot = null;
        try {
            bckupShot = BackupSnapshot.load();
        } catch (Exception ignored) {
            // Any exception from load yields the empty message, and the row counts are not read.
            return activity.getString(R.string.import_message_empty);
        }
        int taskCount = RowCounter.count(activity, BackupTasks.contentUri);
        int transportConfig = RowCounter.count(activity,TransportConfigTable.CONTENT_URI);
        int num3 = bckupShot.getTransportConfigCount();
        num3 += bckupShot.getBackupTaskCount();
        // Snapshot rows decide whether there is anything to import, and existing rows decide
        // between plain import and overwrite; for example 3 tasks plus 2 configs in the snapshot
        // and 0 local rows gives import_message, while 0 snapshot rows gives the empty message
        // whatever the local counts are.
        return activity.getString((num3 > 0)?((taskCount + transportConfig > 0)?R.string.import_message_overwrite:R.string.import_message):R.string.import_message_empty);

    }

    public ImportPreviewTask(AboutActivity activity, DialogConfig config) 
    {
        super(activity, config);
    }
    
}
