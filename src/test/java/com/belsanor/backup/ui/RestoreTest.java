/*
 * Restores through the screens from backups that Backups.run makes on the SD card or in an Apache
 * FtpServer's home, and checks what comes back. setUp aims the shadowed external storage at the
 * card root and starts the FTP server with an Ftplet that can hold downloads.
 * restoreCancelledOnBack uses that hold to press Back in the middle of a restore. Small helpers
 * tap rows, pick popup actions, accept dialogs and pump the UI thread until a condition holds,
 * since restores and deletes report from background threads. tearDown opens the hold before
 * stopping the server.
 */
package com.belsanor.backup.ui;

import static com.belsanor.backup.Screens.dialog;
import static com.belsanor.backup.Screens.idle;
import static com.belsanor.backup.Screens.next;
import static com.belsanor.backup.Screens.start;
import static com.belsanor.backup.Screens.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.SdCardStorage;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.model.EntityMeta;
import com.belsanor.backup.provider.TransportConfigTable;
import com.belsanor.backup.model.EntityState;
import com.belsanor.backup.service.Backups;
import com.belsanor.backup.util.FileUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import com.belsanor.backup.boxnet.FtpTransportTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Restore through the screens, from backups that a task run (service.BackupTask) made. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File card;
    private FtpServer server;
    private File ftpHome;
    /**
     * Set up by FtpTransportTest.start; its port is typed into forms, and the config opens the FTP
     * backup list directly.
     */
    private final FtpConfig ftp = new FtpConfig();
    /** When set, the FTP server holds each download until released. */
    private volatile CountDownLatch downloading;
    /**
     * Opened once, either by a test or in tearDown; a held download waits on it for at most 20
     * seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // The card root as the app's file helpers took it when first loaded
        card = new File(FileUtils.resolveStoragePath("external", ""));
        card.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh FTP home per test; the server serves it and backups are written straight into
        // it.
        ftpHome = Files.createTempDirectory("ftphome").toFile();
        server = FtpTransportTest.start(ftp, new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) {
                // Copied to a local once, since a test sets the volatile field from its own
                // thread.
                CountDownLatch started = downloading;
                // Downloads ending in backupinfo always pass; only other downloads count the latch
                // down and are held.
                if (started != null && !request.getArgument().endsWith("backupinfo")) {
                    started.countDown();
                    try {
                        // Holds the transfer until release opens or 20 seconds pass.
                        release.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                return FtpletResult.DEFAULT;
            }
        }, ftpHome);
        ftp.setDirectory("");
    }

    @After
    public void tearDown() {
        // Opened before stopping, so a download still held in onDownloadStart ends instead of
        // waiting out its 20 seconds.
        release.countDown();
        server.stop();
    }

    /** Two photos on the card, and a task run that backs them up into the given local folder. */
    private File[] backUpPhotos(String folder, String password) throws Exception {
        // Each file's content is its own name, so restored bytes can be checked without copies.
        File[] photos = {new File(card, "Photos/a.jpg"), new File(card, "Photos/b.jpg")};
        photos[0].getParentFile().mkdirs();
        for (File photo : photos) {
            Files.write(photo.toPath(), photo.getName().getBytes("UTF-8"));
        }
        new File(folder).mkdirs();
        SdcardConfig into = new SdcardConfig();
        into.setDirectory(folder);
        // Backs up the photos folder and the applications entity, so every backup made here has
        // two entities.
        Backups.run(context, into, password, new String[] {photos[0].getParent()}, EntityType.SDCARD,
                EntityType.APPLICATIONS);
        return photos;
    }

    /** Taps the "more" button of the list row at position, then the popup's action. */
    private static void quickAction(ListActivity list, int position, int action) {
        View row = list.getListView().getChildAt(position);
        // Backup rows carry bucket_meta_more; profile rows of the location list carry
        // backup_task_more instead.
        View more = row.findViewById(R.id.bucket_meta_more);
        (more != null ? more : row.findViewById(R.id.backup_task_more)).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        // action is the index of the popup's child view; in the backup list 0 restores all, 1
        // views, 2 renames and 3 deletes.
        popup.getChildAt(action).performClick();
        idle();
    }

    private static void ok(Object dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void tap(ListActivity list, int position) {
        ListView view = list.getListView();
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        idle();
    }

    /** Runs the UI thread until the condition holds (background threads report through it). */
    private static void until(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of 50 ms, about 20 seconds; it returns without failing and leaves the
        // check to the caller's assert.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The restore screen's final state. */
    private static String awaitEnd(final Activity restore) throws Exception {
        final TextView status = (TextView) restore.findViewById(R.id.restore_status);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the status no longer shows the running text.
                return !status.getText().toString().equals(restore.getString(R.string.restore_running));
            }
        });
        return status.getText().toString();
    }

    @Test
    public void sdCardBackupRestoredInFull() throws Exception {
        // An installed application whose APK the backup keeps (a real APK made with aapt)
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        // A minimal manifest with the package and version code 2; aapt packs it against the
        // framework resources into notes.apk, and exit code 0 shows the APK was built.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.notes\" android:versionCode=\"2\"/>").getBytes("UTF-8"));
        File apk = new File(manifest.getParent(), "notes.apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).start().waitFor());
        // Registered with the shadow package manager, with its source dirs pointing at the built
        // APK, so the applications backup finds an installed app with a real file.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.sourceDir = notes.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(notes);
        // The card as the SD-card location lists it
        SdCardStorage root = new SdCardStorage(new SdcardConfig());
        root.ensureLogin();
        // The backup goes under the storage's own root entry, in Backups, so the SD-card restore
        // list shows that folder.
        File[] photos = backUpPhotos(root.getRootEntry().getPath() + "/Backups", "");
        for (File photo : photos) {
            assertTrue(photo.delete());
        }
        // Removed after the backup, so after the restore the app is offered for install.
        shadowOf(context.getPackageManager()).removePackage("org.example.notes");

        // From the location list's restore: into the folder, then the backup
        ListActivity list = (ListActivity) start(TransportType.SDCARD.restoreIntent(context, 0));
        // Opens the Backups folder; row 0 is then the .. row and row 1 the backup.
        tap(list, texts(list.getListView()).indexOf("Backups"));
        assertEquals("..", texts(list.getListView()).get(0));
        tap(list, 1);
        ListActivity entities = (ListActivity) next(list);
        // Two entities: the card's photos and the applications.
        assertEquals(2, entities.getListView().getCount());
        // Both entities; the application picked in the APK list
        for (int i = 0; i < 2; i++) {
            // Tapping each entity selects it; the next started activity, the APK picker, is driven
            // below.
            tap(entities, i);
        }
        Intent pick = shadowOf(entities).getNextStartedActivity();
        // The picker is started from the recorded intent, and its result is passed back to the
        // entity list as a finished child's would be.
        ListActivity apks = (ListActivity) start(pick);
        tap(apks, 0);
        apks.findViewById(R.id.btn_ok).performClick();
        shadowOf(entities).receiveResult(pick, Activity.RESULT_OK, shadowOf(apks).getResultIntent());
        idle();
        entities.findViewById(R.id.btn_restore).performClick();
        ok(dialog());
        Activity restore = next(entities);
        // Both entities restored: the photos exist again, and a dialog offers the app's APK for
        // install.
        assertEquals(restore.getString(R.string.restore_finished), awaitEnd(restore));
        for (File photo : photos) {
            assertTrue(photo.exists());
        }
        // The APK is offered for install
        AlertDialog install = (AlertDialog) dialog();
        assertTrue(texts(install.getWindow().getDecorView()).contains(
                restore.getString(R.string.restoreactivity_apk_name) + "org.example.notes"));
        ok(install);
        // Accepting starts a view intent on the restored APK, whose file must exist.
        Intent view = shadowOf(restore).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new File(view.getData().getPath()).exists());
    }

    @Test
    public void encryptedBackupAsksThePasswordToView() throws Exception {
        // Backed up with the password s3cret, so viewing it must ask for the password.
        backUpPhotos(card.getPath() + "/Secret", "s3cret");
        SdcardConfig sdcard = new SdcardConfig();
        sdcard.setDirectory(card.getPath() + "/Secret");
        // Opens the backup list for the folder directly, without a saved profile.
        ListActivity list = (ListActivity) start(BucketListRestoreActivity.createRestoreIntent(context, sdcard));
        quickAction(list, 0, 1); // view
        ((EditText) ((AlertDialog) dialog()).findViewById(R.id.settings_password)).setText("wrong");
        ok(dialog());
        // A wrong password gives the bad-password toast and opens nothing.
        assertEquals(context.getString(R.string.error_password_bad), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        quickAction(list, 0, 1);
        ((EditText) ((AlertDialog) dialog()).findViewById(R.id.settings_password)).setText("s3cret");
        ok(dialog());
        // With the right password the entity list opens with both entities.
        ListActivity entities = (ListActivity) next(list);
        assertTrue(entities instanceof BucketEntityListActivity);
        assertEquals(2, entities.getListView().getCount());
    }

    @Test
    public void ftpProfileListsBackupsThatRenameAndDelete() throws Exception {
        // The backup goes straight into the FTP home, so the profile's list shows it at the top.
        backUpPhotos(ftpHome.getPath(), "");

        // New profile: enter, test (ConnectTask), save, then the backup list
        Activity form = start(TransportType.FTP.restoreIntent(context, 0));
        ((EditText) form.findViewById(R.id.txt_ftp_address)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.txt_ftp_port)).setText(String.valueOf(ftp.getPort()));
        ((EditText) form.findViewById(R.id.txt_ftp_user)).setText("backup");
        ((EditText) form.findViewById(R.id.txt_ftp_pwd)).setText("ftp-pw");
        form.findViewById(R.id.btn_ok).performClick();
        idle();
        ListActivity list = (ListActivity) next(form);
        assertTrue(list instanceof BucketListRestoreActivity);
        // The form's OK led to the profile's backup list, holding the one backup made above.
        assertEquals(1, list.getListView().getCount());

        // Robolectric's showDialog runs onPrepareDialog before the dialog's onCreate has made its
        // buttons (a phone creates it first); one show with nothing selected builds them.
        list.showDialog(5);
        dialog().dismiss();
        quickAction(list, 0, 2); // rename
        AlertDialog rename = (AlertDialog) dialog();
        ((EditText) rename.findViewById(R.id.bucket_name)).setText("Before the trip");
        ok(rename);
        // The list shows the backup under its new name.
        assertTrue(texts(list.getListView()).contains("Before the trip"));

        quickAction(list, 0, 3); // delete
        ok(dialog());
        // Delete removes the run from the server, leaving the FTP home and the list empty.
        assertEquals(0, ftpHome.list().length);
        assertEquals(0, list.getListView().getCount());

        // The saved profile, listed for the next restore; its delete
        ListActivity profiles = (ListActivity) start(TransportType.FTP.restoreIntent(context, 1));
        // The profile saved by the form above is the only one listed.
        assertEquals(1, profiles.getListView().getCount());
        // Action 2 on a profile row, once confirmed, deletes the profile from the provider.
        quickAction(profiles, 0, 2);
        ok(dialog());
        // A phone tells the list's cursor (transport_config/transport_types/FTP) of a change to
        // transport_config; Robolectric tells only observers of that URI or its parents.
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Counts every row of the transport_config table; the cursor is closed on every
                // path.
                Cursor saved = context.getContentResolver().query(TransportConfigTable.CONTENT_URI, null, null, null, null);
                try {
                    return saved.getCount() == 0;
                } finally {
                    saved.close();
                }
            }
        });
        // Sends the change to the FTP transport-type URI by hand, so the profile list's cursor
        // sees it and requeries.
        context.getContentResolver().notifyChange(TransportConfigTable.getTransportTypeUri("FTP"), null);
        // The list updates later, so the wait re-reads its count.
        final ListView rows = profiles.getListView();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 0;
            }
        });
        assertEquals(0, rows.getCount());
    }

    @Test
    public void restoreCancelledOnBack() throws Exception {
        // Deleted so that both entities have files to restore.
        File[] photos = backUpPhotos(ftpHome.getPath(), "");
        for (File photo : photos) {
            assertTrue(photo.delete());
        }
        // Opens the FTP backup list straight from the server's config.
        ListActivity list = (ListActivity) start(BucketListRestoreActivity.createRestoreIntent(context, ftp));
        // Set before the restore starts, so the Ftplet holds the first entity download and counts
        // this latch down.
        downloading = new CountDownLatch(1);
        quickAction(list, 0, 0); // restore all
        ok(dialog());
        final Activity restore = next(list);
        // The restore is now stuck in its first entity download.
        assertTrue(downloading.await(20, TimeUnit.SECONDS));
        // Back while the first entity downloads: the download is let go once the cancel is set
        new Thread() {
            public void run() {
                try {
                    // Reads RestoreActivity's private thread field by reflection and polls it
                    // every 10 ms until it reports cancelled; any exception ends the polling and
                    // still opens release.
                    Field thread = RestoreActivity.class.getDeclaredField("thread");
                    thread.setAccessible(true);
                    while (!((CancellableThread) thread.get(restore)).isCancelled()) {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                }
                release.countDown();
            }
        }.start();
        // Back cancels the restore and finishes the screen while the download is held.
        restore.onBackPressed();
        idle();
        assertTrue(restore.isFinishing());
        assertEquals(restore.getString(R.string.restore_cancelled), awaitEnd(restore));
        // The entity after the cancelled download is never started, so exactly one of the two
        // stays pending.
        int pending = 0;
        for (int i = 0; i < 2; i++) {
            pending += ((EntityMeta) ((ListActivity) restore).getListAdapter().getItem(i)).state
                    == EntityState.PENDING ? 1 : 0;
        }
        assertEquals(1, pending);
    }
}
