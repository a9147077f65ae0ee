/*
 * Offers to reinstall application archives during a restore: the constructor keeps only paths the
 * package manager can parse, showInstallDialog asks about the first kept archive on the UI thread,
 * and installApk hands an archive to the system installer. Each dialog listener receives this
 * instance, so it shares the archive list and activity.
 */
package com.belsanor.backup.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.belsanor.backup.R;

import java.util.ArrayList;

final class ApkInstaller {
    final ArrayList<String> apkFiles = new ArrayList<String>();

    Dialog dialog;
    final Activity activity;

    /**
     * Drops each path whose name comes back as the UnknownApkName sentinel, so unparsable archives
     * never reach the dialog; apkNames must hold String paths.
     */
    public ApkInstaller(Activity activity, ArrayList apkNames) {
        this.activity = activity;
        for (int i = 0; i < apkNames.size(); i++) {
            if (!getPackageName((String)apkNames.get(i)).equals("UnknownApkName")) {
                apkFiles.add((String) apkNames.get(i));
            }
        }
    }

    public final void showInstallDialog() {
        // With no parsable archive, no dialog is built.
        if (apkFiles.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.restoreactivity_do_you_want_to_install_apk);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // Only the first kept archive is named in the message.
            builder.setMessage(activity.getString(R.string.restoreactivity_apk_name) + getPackageName(apkFiles.get(0)));
            builder.setCancelable(false);
            builder.setOnCancelListener(new CancelDismissListener(this));
            builder.setNegativeButton(android.R.string.cancel, new NextDialogClickListener(this));
            builder.setPositiveButton(android.R.string.ok, new ConfirmDialogClickListener(this));
            // A finishing activity cannot host a dialog, so showing is skipped; otherwise it is
            // posted to the UI thread.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ShowDialogRunnable(this, builder));
            }
        }
    }

    // Starts the system package installer for the given archive
    final void installApk(String apkFileName) {
        try {
            // The archive is parsed again; a null result becomes an exception so the same
            // log-and-toast path reports it.
            if (activity.getPackageManager().getPackageArchiveInfo(apkFileName, 0) == null) {
                throw new Exception(activity.getString(R.string.restoreactivity_file_corrupted));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkFileName), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("com.belsanor.backup", "Installation failed", e);
            String message = activity.getString(R.string.restoreactivity_installation_failed);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the archive's declared package name, or UnknownApkName when parsing returns null or
     * throws.
     */
    private String getPackageName(String apkFileName) {
        String packageName = "UnknownApkName";
        try {
            PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(apkFileName, 0);
            if (info == null) {
                packageName = "UnknownApkName";
            } else {
                packageName = info.packageName;
            }
        } catch (Exception ignore) {}

        return packageName;
    }

}
