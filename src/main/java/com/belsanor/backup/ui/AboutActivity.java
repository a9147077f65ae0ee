/*
 * Preference screen that shows version and market details and handles purchase, transaction
 * restore, export, import, contact and test entries. onCreate picks a preference layout from
 * FeatureGate flags, adopts or creates an AboutLoaderHolder and sets up billing. The holder is
 * handed from one instance to the next through onRetainNonConfigurationInstance, so running tasks
 * outlive a rotation and are re-targeted at the new activity. Billing callbacks reach this screen
 * through UiBridge only between onStart and onStop, and the billing service is unbound in
 * onDestroy.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.billing.UiBridge;
import com.belsanor.backup.premium.FeatureGate;
import com.belsanor.backup.service.BillingService;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.PackageInfoUtils;

import java.util.Locale;

/**
 * About screen. The preference layout depends on market and purchase state, and the export, import
 * preview and import data tasks are kept across configuration changes.
 */
public class AboutActivity extends PreferenceActivity {
    /**
     * Simple class name, for use as a log tag.
     */
    static final String TAG = AboutActivity.class.getSimpleName();
    /**
     * Holds the export, import preview and import data tasks, and survives configuration changes.
     */
    AboutLoaderHolder taskHolder;
    BillingService billingService;
    private AboutPurchaseObserver billingObserver;
    private Handler handler;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String name;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The same gate decides both the preference layout and the market and edition text in the
        // version summary.
        FeatureGate featureGate = ((BackupApplication) getApplicationContext()).getBackupEngine();
        // The market checks come first, so a Cisco or Amazon build never gets a Google layout,
        // whatever its purchase state.
        if (featureGate.isCiscoMarket()) {
            addPreferencesFromResource(R.xml.about_cisco);
        } else if (featureGate.isAmazonMarket()) {
            addPreferencesFromResource(R.xml.about_amazon);
        } else if (!featureGate.isPaidVersion() || featureGate.hasPremiumPurchase()) {
            addPreferencesFromResource(R.xml.about_google);
        } else {
            addPreferencesFromResource(R.xml.about_google_purchase);
        }
        // Holder returned by onRetainNonConfigurationInstance of the previous instance. Any
        // surviving tasks are re-pointed at this instance.
        this.taskHolder = (AboutLoaderHolder) getLastNonConfigurationInstance();
        if (this.taskHolder != null) {
            AboutLoaderHolder aboutLoaderHolder = this.taskHolder;
            if (aboutLoaderHolder.exportTask != null) {
                aboutLoaderHolder.exportTask.setTarget(this);
            }
            if (aboutLoaderHolder.importPreviewTask != null) {
                aboutLoaderHolder.importPreviewTask.setTarget(this);
            }
            if (aboutLoaderHolder.importDataTask != null) {
                aboutLoaderHolder.importDataTask.setTarget(this);
            }
        } else {
            // With no holder to inherit (first launch), a fresh one is built for this instance.
            this.taskHolder = new AboutLoaderHolder(this);
        }
        // Example: version "2.1" on Google, paid and purchased, not Pro gives "2.1 Google/Paid,
        // Purchased". An empty version gives a summary starting with "? ".
        String versionName = PackageInfoUtils.getVersionName(this);
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(versionName)) {
            sb.append("? ");
        } else {
            sb.append(versionName).append(" ");
        }
        StringBuilder append = sb.append(featureGate.isAmazonMarket() ? "Amazon" : featureGate.isCiscoMarket() ? "Cisco" : "Google").append("/");
        // Pro wins over every other flag. Otherwise an unpaid build is "Base", and a paid one is
        // "Paid, Unpurchased" or "Paid, Purchased" depending on hasPremiumPurchase.
        if (featureGate.isProVersion()) {
            name = "Pro";
        } else if (!featureGate.isPaidVersion() || !featureGate.hasPremiumPurchase()) {
            name = featureGate.isPaidVersion() ? "Paid, Unpurchased" : "Base";
        } else {
            name = "Paid, Purchased";
        }
        append.append(name);
        findPreference("about_version").setSummary(sb.toString());
        this.handler = new Handler();
        // Each instance gets its own observer, which is registered with UiBridge in onStart. It
        // also gets its own billing service, bound through attachContext here and unbound in
        // onDestroy.
        this.billingObserver = new AboutPurchaseObserver(this, this, this.handler);
        this.billingService = new BillingService();
        this.billingService.attachContext(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This is the object the next instance reads back with getLastNonConfigurationInstance in
        // onCreate.
        return this.taskHolder;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.billingService != null) {
            this.billingService.unbindMarketService();
        }
        // taskHolder is always set in onCreate, so no null check is needed. Tasks still RUNNING
        // are detached, and cancelled only when the screen is finishing; on a configuration
        // change the next instance takes them over.
        AboutLoaderHolder h = this.taskHolder;
        // PENDING and FINISHED tasks are left as they are. Only a RUNNING task is still doing work
        // on behalf of this activity.
        if (h.exportTask != null && h.exportTask.getStatus() == AsyncTask.Status.RUNNING) {
            h.exportTask.detach();
            if (isFinishing()) {
                h.exportTask.cancel(true);
            }
        }
        if (h.importPreviewTask != null && h.importPreviewTask.getStatus() == AsyncTask.Status.RUNNING) {
            h.importPreviewTask.detach();
            if (isFinishing()) {
                h.importPreviewTask.cancel(true);
            }
        }
        if (h.importDataTask != null && h.importDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            h.importDataTask.detach();
            if (isFinishing()) {
                h.importDataTask.cancel(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Billing callbacks go to this screen only while it is visible. onStop clears the listener
        // again.
        UiBridge.setListener(this.billingObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiBridge.clearListener();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Dialog 1 means billing could not be reached. Dialog 2 means the purchase request itself
        // was refused.
        if ("purchase".equals(preference.getKey())) {
            if (!this.billingService.checkBillingSupported()) {
                showDialog(1);
            } else if (!this.billingService.requestPurchase("premium")) {
                showDialog(2);
            }
        } else if ("restore_transactions".equals(preference.getKey())) {
            if (!this.billingService.checkBillingSupported()) {
                showDialog(1);
            } else {
                Toast.makeText(this, R.string.billing_restoring_transactions, Toast.LENGTH_LONG).show();
                if (!this.billingService.restoreTransactions()) {
                    showDialog(2);
                }
            }
        } else if ("more_apps".equals(preference.getKey())) {
            startActivity(new Intent(this, PromoActivity.class));
        } else if ("export".equals(preference.getKey())) {
            // An AsyncTask can execute only once. A FINISHED task is replaced, a PENDING one is
            // executed as is, and a RUNNING one is left alone.
            if (this.taskHolder.exportTask.getStatus() != AsyncTask.Status.RUNNING) {
                if (this.taskHolder.exportTask.getStatus() == AsyncTask.Status.FINISHED) {
                    this.taskHolder.exportTask = new ExportTask(this, new DialogConfig(null, getString(R.string.txt_wait)));
                }
                this.taskHolder.exportTask.execute(new Void[0]);
            }
        } else if ("import".equals(preference.getKey())) {
            if (this.taskHolder.importPreviewTask.getStatus() != AsyncTask.Status.RUNNING) {
                if (this.taskHolder.importPreviewTask.getStatus() == AsyncTask.Status.FINISHED) {
                    this.taskHolder.importPreviewTask = new ImportPreviewTask(this, new DialogConfig(null, getString(R.string.txt_wait)));
                }
                this.taskHolder.importPreviewTask.execute(new Void[0]);
            }
        } else if ("contact".equals(preference.getKey())) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            startActivity(emailIntent);
        } else if ("entity_test".equals(preference.getKey())) {
            startActivity(new Intent(this, EntityTestActivity.class));
        }
        // Every branch still falls through to the default handling, so nested preference screens
        // keep working.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids match the showDialog calls above: 1 for a billing connection failure, 2 for an
        // unsupported or refused request. Any other id returns null.
        switch (id) {
            case 1:
                return createAlertDialog(R.string.billing_cannot_connect_title, R.string.billing_cannot_connect_message);
            case 2:
                return createAlertDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
            default:
                return null;
        }
    }

    private Dialog createAlertDialog(int titleResId, int messageResId) {
        Locale locale;
        // The help URL may contain %lang% and %region% placeholders. They are filled with the
        // lowercased default-locale language and country, so "…/%lang%/…" becomes "…/en/…" under
        // an English locale.
        String helpUrl = getString(R.string.billing_help_url);
        if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
            locale = Locale.getDefault();
        } else {
            locale = null;
        }
        // Locale is non-null here, because it is set whenever either placeholder is present.
        if (helpUrl.contains("%lang%")) {
            helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase());
        }
        if (helpUrl.contains("%region%")) {
            helpUrl = helpUrl.replace("%region%", locale.getCountry().toLowerCase());
        }
        Uri helpUri = Uri.parse(helpUrl);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleResId);
        dialogBuilder.setIcon(android.R.drawable.stat_sys_warning);
        dialogBuilder.setMessage(messageResId);
        // The dialog cannot be dismissed with back; the user must pick OK or learn more.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok, new AboutFinishListener(this));
        dialogBuilder.setNegativeButton(R.string.billing_learn_more, new UriOpenClickListener(this, helpUri));
        return dialogBuilder.create();
    }

    // Starts the import data task unless it is already running, recreating it once finished
    static void startImportDataTask(AboutActivity activity) {
        // It follows the same reuse rule as the export and import preview entries and works on the
        // shared holder, so the task stays tied to whichever instance currently owns it.
        if (activity.taskHolder.importDataTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (activity.taskHolder.importDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                activity.taskHolder.importDataTask = new ImportDataTask(activity, new DialogConfig(null, activity.getString(R.string.txt_wait)));
            }
            activity.taskHolder.importDataTask.execute(new Void[0]);
        }
    }
}
