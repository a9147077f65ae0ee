/*
 * Saves a BackupSnapshot as a progress task tied to AboutActivity. The snapshot is built from the
 * app version code, SDK level, incremental build string, current time and content resolver. The
 * "export" preference is disabled when progress shows and enabled again in onResult, which then
 * reports success with a toast or failure with an alert dialog.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupSnapshot;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.PackageInfoUtils;
import com.belsanor.backup.util.ProgressTask;

final class ExportTask extends ProgressTask {
    @Override
    protected final Object runInBackground(final Object activity,
	    final Object... params) {
	return exportData((AboutActivity) activity);
    }

    @Override
    protected final void showProgress(final Context activity) {
	// Each Context given to this task is cast to AboutActivity, so it works only with that
	// activity.
	AboutActivity about = (AboutActivity) activity;
	super.showProgress(about);
	about.findPreference("export").setEnabled(false);
    }

    @Override
    protected final void onResult(final Context activity, final Object result) {
	AboutActivity about = (AboutActivity) activity;
	// exportData returns only true or false, so result is always a Boolean here.
	super.onResult(about, (Boolean) result);
	about.findPreference("export").setEnabled(true);
	if ((Boolean) result) {
	    Toast.makeText(about, R.string.export_complete, Toast.LENGTH_SHORT).show();
	} else {
	    AlertDialog.Builder builder = new AlertDialog.Builder(about);
	    builder.setIcon(android.R.drawable.ic_dialog_alert);
	    builder.setTitle(android.R.string.dialog_alert_title);
	    builder.setMessage(R.string.export_failure);
	    builder.setCancelable(true);
	    builder.setPositiveButton(android.R.string.ok,
		    new NoOpDialogClickListener(this));
	    builder.show();
	}
    }

    public ExportTask(final AboutActivity activity, final DialogConfig config) {
	super(activity, config);
    }

    /**
     * Any exception thrown by save is caught and turned into false, so a failed export reaches
     * onResult as the alert dialog rather than as an exception.
     */
    private static Boolean exportData(final AboutActivity activity) {
	int versionCode = PackageInfoUtils.getVersionCode(activity);
	BackupSnapshot backupSnapshot = new BackupSnapshot(versionCode,
		Build.VERSION.SDK_INT, Build.VERSION.INCREMENTAL, System
			.currentTimeMillis(), activity.getContentResolver());
	try {
	    backupSnapshot.save();
	    return true;
	} catch (Exception e) {
	}
	return false;
    }
}
