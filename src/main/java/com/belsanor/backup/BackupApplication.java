package com.belsanor.backup;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.belsanor.backup.premium.FeatureGate;
import com.belsanor.backup.premium.LocalBackupEngine;
import com.belsanor.backup.premium.VersionMenu;
import com.belsanor.backup.support.ReportMailSender;
import com.belsanor.backup.util.PackageInfoUtils;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", sharedPreferencesName = "com.belsanor.backup.SharedPreferences", customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.USER_APP_START_DATE, ReportField.FILE_PATH, ReportField.AVAILABLE_MEM_SIZE, ReportField.BRAND, ReportField.BUILD, ReportField.CRASH_CONFIGURATION, ReportField.DISPLAY, ReportField.ENVIRONMENT, ReportField.INITIAL_CONFIGURATION, ReportField.TOTAL_MEM_SIZE, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.STACK_TRACE, ReportField.DEVICE_ID})
public class BackupApplication extends Application {

    // Set by the constructor so getResourceString can reach resources without a Context being
    // passed in.
    private static BackupApplication instance = null;
    // Extra logging of the storage backends.
    public static final boolean DEBUG = false;
    private FeatureGate backupEngine;

    public BackupApplication() {
        super();
        instance = this;
    }

    public static String getResourceString(int id) {
        if (instance == null) {
            instance = new BackupApplication();
        }
        return instance.getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // check if need send error
        SharedPreferences settings = getSharedPreferences("com.belsanor.backup.SharedPreferences", MODE_PRIVATE);
        // Writes the stored flag back, defaulting to true, so the "acra.enable" key exists before
        // ACRA.init reads preferences.
        settings.edit().putBoolean("acra.enable", settings.getBoolean("acra.enable", true)).commit();

        // Initialize common error handler
        try {
            // init must come before the reporter is fetched and the mail sender added. Any failure
            // here, including OutOfMemoryError, is only logged so the application still starts.
            ACRA.init(this);
            ErrorReporter acraHandler = ErrorReporter.getInstance();
            // after initialization
            acraHandler.checkReportsOnApplicationStart();
            // add the mail sender
            acraHandler.addReportSender(new ReportMailSender());
        } catch (OutOfMemoryError e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        } catch (Exception e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }

        // pick the backup engine depending on whether the package is debuggable
        backupEngine = (PackageInfoUtils.isDebuggable(this)) ? new VersionMenu(this) : new LocalBackupEngine(this);
    }

    // Null until onCreate has run.
    public final FeatureGate getBackupEngine() {
        return backupEngine;
    }

}
