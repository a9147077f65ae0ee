/*
 * Restores a stored backup snapshot through the content resolver on a background thread, started
 * from AboutActivity. showProgress disables the import preference, and onResult enables it again.
 * onResult then shows a short toast on success or an alert dialog on failure. The context passed
 * to each callback must be an AboutActivity, or the casts throw ClassCastException.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.Preference;
import android.widget.Toast;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupSnapshot;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

final class ImportDataTask extends ProgressTask {
    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object runInBackground(Object obj, Object... args) {
        final AboutActivity activity = (AboutActivity) obj;
        return importData(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void showProgress(Context context) {
        super.showProgress(context);

        final AboutActivity activity = (AboutActivity) context;
        final Preference importPreference = activity.findPreference("import");
        // Keeps the import from being started again while one is running; onResult enables the
        // preference afterwards.
        importPreference.setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onResult(Context context, Object result) {
        final AboutActivity activity = (AboutActivity) context;
        // The preference is enabled again before the outcome is reported, so it is usable on both
        // success and failure.
        super.onResult(activity, result);
        final Preference importPreference = activity.findPreference("import");
        importPreference.setEnabled(true);

        // importData always returns a non-null Boolean, so this unboxing cannot throw.
        if ((Boolean) result) {
            Toast.makeText(activity, R.string.import_complete, Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(android.R.string.dialog_alert_title);
            dialog.setMessage(R.string.import_failure);
            dialog.setCancelable(true);
            // The dialog's only button just closes the dialog; nothing is retried.
            dialog.setPositiveButton(android.R.string.ok, new NoOpDialogListener(this));
            dialog.show();
        }
    }

    public ImportDataTask(final AboutActivity target, DialogConfig config) {
        super(target, config);
    }

    /**
     * Any Exception from load or restore is caught and reported as false. A restore that fails
     * partway returns false without undoing what was already written.
     */
    private static Boolean importData(final AboutActivity activity) {
        try {
            final BackupSnapshot snapshot = BackupSnapshot.load();
            final ContentResolver resolver = activity.getContentResolver();
            snapshot.restore(resolver);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
