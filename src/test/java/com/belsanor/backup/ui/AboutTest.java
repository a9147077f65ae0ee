/*
 * Drives AboutActivity under Robolectric through its preferences. Each test opens the screen with
 * Screens.start and fires a preference click by key. It lets queued work run with Screens.idle,
 * then checks dialogs, follow-on activities, files in external storage or provider rows. Whether
 * remote backups are unlocked is read from the application's FeatureGate by asking it about an FTP
 * transport, so the purchase tests see the gate before and after a purchase is recorded.
 */
package com.belsanor.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.a.MarketBillingStandIn;
import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.Screens;
import com.belsanor.backup.billing.UiBridge;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DaysOfWeek;
import com.belsanor.backup.data.TransportConfig;
import com.belsanor.backup.data.TransportInfo2;
import com.belsanor.backup.premium.FeatureGate;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.PurchaseState;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.service.EntityTestService;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About screen: version summary, purchase, export and import, entity test. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The gate is the application's backup engine, shared with the screens, so a purchase recorded
     * anywhere shows up in ftpAllowed.
     */
    private final FeatureGate gate = ((BackupApplication) app).getBackupEngine();

    private AboutActivity open() throws Exception {
        return (AboutActivity) Screens.start(new Intent(app, AboutActivity.class));
    }

    /**
     * Calls the activity's handler directly with the preference found by key, as a tap would. It
     * then drains pending work, so dialogs and started activities are in place when it returns.
     */
    private static void click(AboutActivity about, String key) {
        about.onPreferenceTreeClick(about.getPreferenceScreen(), about.findPreference(key));
        Screens.idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Builds a bare TransportInfo2 of type FTP and asks the gate whether the "backup" action is
     * allowed for it; false means remote backups are still locked.
     */
    private boolean ftpAllowed() {
        TransportInfo2 ftp = new TransportInfo2();
        ftp.type = TransportType.FTP.name();
        return gate.isAllowed("backup", ftp);
    }

    @Test
    public void showsTheVersionSummaryAndMoreApps() throws Exception {
        AboutActivity about = open();
        assertEquals("1.0 Google/Paid, Unpurchased", about.findPreference("about_version").getSummary());
        click(about, "more_apps");
        ListView promos = ((PromoActivity) Screens.next(about)).getListView();
        assertEquals(app.getResources().getStringArray(R.array.promo_urls_google).length, promos.getCount());
    }

    @Test
    public void purchaseAnsweredUnpaidLeavesRemoteBackupsLocked() throws Exception {
        // Binds the billing intent for the vending package to a MarketBillingStandIn instance, so
        // the purchase click has a billing service to bind to inside the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingStandIn.BIND).setPackage("com.android.vending"),
                MarketBillingStandIn.COMPONENT, new MarketBillingStandIn());
        AboutActivity about = open();
        click(about, "purchase");
        assertEquals(app.getString(R.string.billing_not_supported_message), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(ftpAllowed());
        // A freshly opened screen still reads Unpurchased, so the refused purchase stored nothing.
        assertEquals("1.0 Google/Paid, Unpurchased", open().findPreference("about_version").getSummary());
    }

    @Test
    public void aPurchaseRecordedByTheTestUnlocksRemoteBackups() throws Exception {
        AboutActivity about = open();
        assertFalse(ftpAllowed());
        // what the billing service does with a verified order
        UiBridge.startQuery(app, PurchaseState.PURCHASED, "premium", "order-1", System.currentTimeMillis(), null);
        // Polls up to 200 times 25 ms, about 5 s, draining the looper each round, until the About
        // screen finishes itself, which happens once the purchase has been applied.
        for (int i = 0; i < 200 && !about.isFinishing(); i++) {
            Thread.sleep(25);
            Screens.idle();
        }
        assertTrue(about.isFinishing());
        assertTrue(ftpAllowed());
        AboutActivity again = open();
        assertEquals("1.0 Google/Paid, Purchased", again.findPreference("about_version").getSummary());
        // Once purchased, the purchase preference is no longer on the screen.
        assertNull(again.findPreference("purchase"));
    }

    @Test
    public void exportThenImportRoundTripsTasksAndProfiles() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        task("daily", 9);
        task("weekly", 21);
        TransportConfig profile = new TransportConfig();
        profile.displayName = "ftp profile";
        profile.setConfig(TransportType.FTP.createConfig());
        resolver.insert(TransportConfigTable.CONTENT_URI, profile.toContentValues());
        AboutActivity about = open();
        click(about, "export");
        // Export writes SafeBackup.txt at the root of external storage, and import reads that same
        // file back.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SafeBackup.txt").isFile());

        // Both tables are emptied so that the counts after import can only come from the file.
        resolver.delete(BackupTasks.contentUri, null, null);
        resolver.delete(TransportConfigTable.CONTENT_URI, null, null);
        click(about, "import");
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        // Import first shows a confirmation with the import message; nothing is written until its
        // positive button is clicked.
        assertEquals(app.getString(R.string.import_message), message(preview));
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, count(BackupTasks.contentUri));
        assertEquals(1, count(TransportConfigTable.CONTENT_URI));
        // The import recreates the tasks so that id 2 again belongs to "weekly", the second one
        // inserted, with its hour of 21.
        BackupTask weekly = BackupTask.loadById(resolver, 2);
        assertEquals("weekly", weekly.displayName);
        assertEquals(21, weekly.alarmHour);
        assertEquals("ftp profile", TransportConfig.findByUri(resolver, TransportConfigTable.CONTENT_URI).displayName);
    }

    @Test
    public void anExportRunningWhenTheScreenTurnsIsCarriedOut() throws Exception {
        Screens.inline();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        List<Runnable> queued = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add); // the export waits while the screen turns
        click(about.get(), "export");
        about.recreate();
        // The held work runs only after recreate, which checks that the export still completes and
        // writes its file although the activity that started it was destroyed.
        for (Runnable work : queued) {
            work.run();
        }
        Screens.idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SafeBackup.txt").isFile());
    }

    @Test
    public void importOfABrokenFileShowsTheFailure() throws Exception {
        FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "SafeBackup.txt"));
        // A truncated JSON object: the file exists but cannot be parsed.
        writer.write("{\"version\": ");
        writer.close();
        AboutActivity about = open();
        click(about, "import");
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        // The unparsable file previews as empty, yet confirming still attempts the import and
        // reports the failure in a second dialog.
        assertEquals(app.getString(R.string.import_message_empty), message(preview));
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(app.getString(R.string.import_failure), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void theEntityTestShowsAReport() throws Exception {
        AboutActivity about = open();
        click(about, "entity_test");
        EntityTestActivity test = (EntityTestActivity) Screens.next(about);
        // Opening the entity test screen starts EntityTestService. Robolectric only records the
        // intent, so the test builds the service from it and delivers one start command itself,
        // with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EntityTestService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(EntityTestService.class, start).create().startCommand(0, 1);
        TextView report = (TextView) test.findViewById(R.id.entity_test_report);
        // The report text arrives asynchronously: polls up to 400 times 25 ms, about 10 s, until
        // the view is no longer empty.
        for (int i = 0; i < 400 && report.getText().length() == 0; i++) {
            Thread.sleep(25);
            Screens.idle();
        }
        // The whole report is the failure message, so a missing version line shows what was
        // written instead.
        assertTrue(report.getText().toString(), report.getText().toString().contains("APP_VERSION_NAME=1.0"));
    }

    private void task(String name, int hour) throws Exception {
        BackupTask task = new BackupTask();
        task.displayName = name;
        task.alarmHour = hour;
        task.daysOfWeek = new DaysOfWeek(0x7f);
        task.transportInfo.setConfig(TransportType.SDCARD.createConfig());
        // The id is kept on the task but not returned, because the export test only needs the rows
        // to exist.
        task.taskId = ContentUris.parseId(app.getContentResolver().insert(BackupTasks.contentUri, task.toContentValues()));
    }

    private int count(android.net.Uri uri) {
        // Counts every row the provider returns for the URI; the cursor is closed even if getCount
        // throws.
        android.database.Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
