/*
 * Runs whole backups through BackupService under Robolectric: an SD-card task started by its fired
 * alarm, an FTP task with a password started from the task list after a folder is picked, runs
 * cancelled from the menu or by an SD-card removal broadcast, a cancelled applications step, and
 * the alarm re-armed after boot. Each test builds its task with task(), which stores it through
 * BackupTasks, selects its entities and arms the alarm; run() then starts the service and joins
 * its BackupThread, so results can be checked on disk, in the task row and on screen. setUp
 * installs one user app with a 3000-byte APK and sets a 16-pixel wallpaper, which the entity
 * backups pick up. FTP tests use a local Apache FtpServer whose log-in the shared hold latch can
 * stall, so a run can be caught part way through.
 */
package com.belsanor.backup.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;
import com.belsanor.backup.WallpaperStandIn;
import com.belsanor.backup.boxnet.FtpTransportTest;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.StorageFactory;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DaysOfWeek;
import com.belsanor.backup.data.TransportInfo;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.provider.SdcardDirectoryTable;
import com.belsanor.backup.ui.BackupTaskExecuteActivity;
import com.belsanor.backup.ui.BackupTaskListActivity;
import com.belsanor.backup.ui.UpdateBackupTaskSdcardDirectoryListActivity;
import com.belsanor.backup.util.AesCipher;
import com.belsanor.backup.util.FileUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/** A backup run: by its alarm to the SD card, by hand to FTP, cancelled, and the alarm after boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperStandIn.class)
public class BackupRunTest {
    /**
     * Extra key under which alarms, notifications and screens pass the task id; the tests read it
     * with 0 as the fallback.
     */
    private static final String TASK_ID = "com.belsanor.backup.TASK_ID";
    private Application app;
    private ContentResolver resolver;
    private FtpServer server;
    private File ftpHome;
    /**
     * Volatile because FTP server threads read it while the test thread sets it and counts it
     * down.
     */
    private volatile CountDownLatch hold; // when set, the FTP server holds each log-in until released

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // External storage must read as mounted before any file is written under it, here and in
        // the tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a user-installed app and a home-screen wallpaper
        File apk = file("app/game.apk", 3000);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The APK is a real 3000-byte file under external storage, so the applications backup has
        // something to copy as APPLICATIONS/game.apk.
        game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
    }

    @After
    public void stopServer() {
        // server is set only by tests that call ftp(), so the other tests skip the stop.
        if (server != null)
            server.stop();
    }

    @Test
    public void scheduledSdcardTaskRunsWhenItsAlarmFires() throws Exception {
        SdcardConfig config = new SdcardConfig();
        // The folder is created up front under the phone's external storage, so the run writes
        // into a folder that already exists.
        File backups = new File(FileUtils.resolveStoragePath("external", "backups"));
        backups.mkdirs();
        config.setDirectory(backups.getPath());
        // compressed is true here, which is why info.isCompressed() is asserted below.
        long id = task(config, null, true, 9, EntityType.APPLICATIONS, EntityType.WALLPAPER);
        BackupTask earlier = new BackupTask();
        // id + 1 differs from this task's id, so the notification shown next belongs to some other
        // task.
        earlier.taskId = id + 1;
        new BackupNotifier(app).showRunning(earlier); // another task's notification came first

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the armed pending intent does what the firing alarm would do; idling lets its
        // receiver run and start the service.
        alarms.getNextScheduledAlarm().operation.send();
        Screens.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(id, start.getLongExtra(TASK_ID, 0));
        // run joins the backup thread, so the row and files checked below are final.
        run(start);

        BackupTask task = BackupTask.loadById(resolver, id);
        // The run must leave progressStatus at 400, and progressPath names the bucket folder it
        // created under backups.
        assertEquals(400, task.progressStatus);
        File bucket = new File(backups, task.progressPath);
        // backupinfo sits at the bucket root, and each entity writes into a folder named after its
        // type.
        for (String name : new String[] {"backupinfo", "APPLICATIONS/game.apk", "APPLICATIONS/data", "WALLPAPER/homescreen"})
            assertTrue(name, new File(bucket, name).isFile());
        // the wallpaper written compressed reads back through its restore
        StorageBackend storage = open(config, task.progressPath);
        BackupInfo info = new BackupInfo();
        // load reads backupinfo from the bucket that open entered.
        info.load(storage);
        assertTrue(info.isCompressed());
        storage.changeDirectory("WALLPAPER");
        // Clearing first shows that the 16-pixel width comes from the restore, not from setUp.
        WallpaperManager.getInstance(app).clear();
        // The compressed flag is taken from backupinfo, so the restore reads the data the way the
        // backup wrote it.
        EntityType.WALLPAPER.createEntity(app).restore(storage, info.isCompressed(), null, null, info);
        assertEquals(16, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        // the notification opens the result
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Id 1 is read even though another task's notification was shown first; the title and task
        // id show that this task's finished notice now holds that slot.
        assertEquals(app.getString(R.string.backup_notification_finished_title), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(id, shadowOf(done.contentIntent).getSavedIntent().getLongExtra(TASK_ID, 0));
        // Starting the notification's saved intent opens the result screen for this task, which
        // must show success and the bucket name.
        Activity result = Screens.start(shadowOf(done.contentIntent).getSavedIntent());
        assertEquals(View.VISIBLE, result.findViewById(R.id.backup_task_execute_success).getVisibility());
        assertTrue(Screens.texts(result.getWindow().getDecorView()).contains(info.getName()));
    }

    @Test
    public void handRunToFtpWithPasswordReadsBack() throws Exception {
        FtpConfig config = ftp();
        // The password check for this password starts with a byte that BigInteger drops, so
        // checkPassword below passes only if that loss does not spoil the stored check.
        String password = passwordLosingSignByte();
        long id = task(config, password, false, 0, EntityType.APPLICATIONS, EntityType.SDCARD, EntityType.WALLPAPER);
        // 100 bytes stays under the 1000-byte cap set below; 5000 bytes goes over it, so only
        // small.jpg should be uploaded.
        file("DCIM/small.jpg", 100);
        file("DCIM/big.mp4", 5000);
        // "what to back up": SD card files, add a folder, DCIM in the picker, select
        Activity folders = Screens.start(UpdateBackupTaskSdcardDirectoryListActivity.createIntent(app, id));
        folders.findViewById(R.id.btn_add_path).performClick();
        ListActivity picker = (ListActivity) Screens.next(folders);
        ListView view = picker.getListView();
        // Picker rows are matched by their rendered text, not by position, and the one containing
        // DCIM is clicked.
        for (int i = 0; i < view.getCount(); i++)
            if (Screens.texts(view.getAdapter().getView(i, null, view)).contains("DCIM"))
                view.performItemClick(null, i, 0);
        Screens.idle();
        picker.findViewById(R.id.btn_select_path).performClick();
        // Hands the picker's result back to the folders screen, which stores the path for the task
        // with a trailing slash.
        Screens.result(folders, picker);
        assertEquals("DCIM/", SdcardDirectoryTable.getDirectoriesForTask(resolver, id)[0].relativePath);
        // A 1000-byte limit keeps small.jpg and leaves out big.mp4.
        BackupTask.loadById(resolver, id).setMaxFileSize(resolver, 1000);

        // run from the task list (opened past the gate): the row, then OK
        ListActivity list = (ListActivity) Screens.start(new Intent(app, BackupTaskListActivity.class).putExtra("TRANSPORT_TYPE", "FTP"));
        // Clicking the first row opens a confirmation dialog; pressing OK starts the service whose
        // intent run then takes.
        shadowOf(list.getListView()).performItemClick(0);
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        run(shadowOf(app).getNextStartedService());
        // After the run the list has opened the result screen, which Screens.next fetches.
        BackupTaskExecuteActivity screen = (BackupTaskExecuteActivity) Screens.next(list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backup_task_execute_success).getVisibility());
        // Rename takes the new bucket name from the dialog's edit field, and the screen label
        // changes only after the idle.
        screen.onRenameClick(null);
        AlertDialog rename = (AlertDialog) Screens.dialog();
        ((EditText) rename.findViewById(R.id.bucket_name)).setText("Holiday");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("Holiday", ((TextView) screen.findViewById(R.id.backup_info_name)).getText().toString());

        // progressPath is the bucket folder under the FTP user's root, which the server keeps in
        // ftpHome.
        String bucket = BackupTask.loadById(resolver, id).progressPath;
        assertTrue(new File(ftpHome, bucket + "/APPLICATIONS/game.apk").isFile());
        assertTrue(new File(ftpHome, bucket + "/WALLPAPER/homescreen").isFile());
        assertTrue(new File(ftpHome, bucket + "/SDCARD/DCIM/small.jpg").isFile());
        assertFalse("over the max file size", new File(ftpHome, bucket + "/SDCARD/DCIM/big.mp4").exists());
        BackupInfo info = new BackupInfo();
        // Reading backupinfo back over FTP shows that the rename reached the stored file and not
        // just the screen.
        info.load(open(config, bucket));
        assertEquals("Holiday", info.getName());
        assertTrue(info.isEncrypted());
        assertTrue(info.checkPassword(password));
        assertFalse(info.checkPassword("wrong"));
    }

    @Test
    public void cancelWhileRunning() throws Exception {
        FtpConfig config = ftp();
        long id = task(config, null, false, 0, EntityType.WALLPAPER);
        // Setting hold stalls the server at PASS, so the run stays in its log-in until the latch
        // is counted down.
        hold = new CountDownLatch(1);
        // startCommand(0, 1) runs onStartCommand with start id 1, and task exposes the
        // BackupThread it started.
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class,
                BackupService.createStartIntent(app, id)).create().startCommand(0, 1);
        BackupThread thread = service.get().task;
        // Polls the task row until the run marks itself running, so the screen opens in its
        // running state.
        while (!BackupTask.loadById(resolver, id).isRunning())
            Thread.sleep(20);

        Activity screen = Screens.start(new Intent(app, BackupTaskExecuteActivity.class).putExtra(TASK_ID, id));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backup_task_execute_running).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.menu_backup_cancel);
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Confirming cancel starts the service with a stop intent rather than touching the thread;
        // the test then delivers it by hand with start id 2.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("com.belsanor.backup.ACTION"));
        service.withIntent(stop).startCommand(0, 2);
        // The log-in is released only after the stop, so the run sees the cancellation once its
        // connection returns.
        hold.countDown();
        thread.join();
        Screens.idle();

        // A run stopped this way must leave status 401, and the screen and notification id 1 must
        // show it as cancelled.
        assertEquals(401, BackupTask.loadById(resolver, id).progressStatus);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backup_task_execute_canceled).getVisibility());
        Notification cancelled = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.backup_cancelled), cancelled.extras.getString(Notification.EXTRA_TITLE));
    }

    /** Removing the SD card cancels the run without holding the main thread until the run ends. */
    @Test
    public void sdcardRemovalCancelsWithoutWaitingOnTheMainThread() throws Exception {
        long id = task(ftp(), null, false, 0, EntityType.WALLPAPER);
        // release is the same latch as hold, held in a final local so the timer task can reach it.
        final CountDownLatch release = hold = new CountDownLatch(1);
        BackupThread thread = Robolectric.buildService(BackupService.class,
                BackupService.createStartIntent(app, id)).create().startCommand(0, 1).get().task;
        // Waits until the client has connected, which is the point where the held PASS keeps the
        // run blocked.
        while (((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber() == 0)
            Thread.sleep(20); // the run waits in its log-in
        // The daemon timer frees the run after 10 seconds, so a broadcast handler that waited for
        // the run would still return, and the count check below would then catch it.
        new Timer(true).schedule(new TimerTask() {
            public void run() { release.countDown(); } // frees a main thread that waits for the run
        }, 10000);
        // The removal broadcast is delivered on the main looper during the idle that follows.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
        Screens.idle();
        assertEquals("the broadcast returned while the run still waits", 1, release.getCount());
        release.countDown();
        thread.join();
        // Once freed, the run ends with the cancelled status, even though the removal arrived
        // before its log-in finished.
        assertEquals(401, BackupTask.loadById(resolver, id).progressStatus);
    }

    @Test
    public void cancelledApplicationsStepUploadsNoPartialList() throws Exception {
        SdcardConfig config = new SdcardConfig();
        config.setDirectory(FileUtils.resolveStoragePath("external", "backups"));
        new File(config.getDirectory()).mkdirs();
        StorageBackend storage = StorageFactory.create(config);
        storage.connect();
        // createDirectory leaves the backend inside APPLICATIONS, so the entity writes its files
        // there.
        storage.createDirectory("APPLICATIONS");
        // An array lets the anonymous TaskProgress store the result, and it starts true so the
        // test fails if setSuccess is never called.
        final boolean[] success = {true};
        // The progress reports cancelled from the start, so the step must stop before it writes
        // its list file.
        EntityType.APPLICATIONS.createEntity(app).backup(storage, false, null, new TaskProgress() {
            public void addProgress(long size) { }
            public void setSuccess(boolean done) { success[0] = done; }
            public boolean isCancelled() { return true; }
        });
        assertFalse(success[0]);
        assertFalse(new File(config.getDirectory(), "APPLICATIONS/data").exists());
    }

    @Test
    public void bootRearmsTheAlarmOfTheSoonestEnabledTask() throws Exception {
        // Hour offsets wrap with % 24, so the disabled task is due first, then soonest, then
        // later, each at minute 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SdcardConfig config = new SdcardConfig();
        long later = task(config, null, false, (hour + 3) % 24, EntityType.WALLPAPER);
        long soonest = task(config, null, false, (hour + 2) % 24, EntityType.WALLPAPER);
        long disabled = task(config, null, false, (hour + 1) % 24, EntityType.WALLPAPER);
        // The task is saved as disabled after task() has already armed alarms that include it.
        BackupTask off = BackupTask.loadById(resolver, disabled);
        off.enabled = false;
        off.save(resolver);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm removes the alarm it returns, so the loop drains every alarm armed
        // so far.
        while (alarms.getNextScheduledAlarm() != null) // a reboot clears the alarms
            ;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        // The boot receiver only starts BackupInitService, and the test runs that service's
        // handleIntent itself.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(BackupInitService.class.getName(), init.getComponent().getClassName());
        Robolectric.buildIntentService(BackupInitService.class, init).create().handleIntent();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must trigger at soonest's stored start time; the disabled task, due earlier,
        // is passed over.
        assertEquals(BackupTask.loadById(resolver, soonest).startTime, alarm.triggerAtTime);
        assertEquals(soonest, shadowOf(alarm.operation).getSavedIntent().getLongExtra(TASK_ID, 0));
        assertTrue(BackupTask.loadById(resolver, later).startTime > alarm.triggerAtTime);
    }

    /** A task as the set-up screens store it: location, entities, every day at hour:00, scheduled. */
    private long task(AbstractConfig config, String password, boolean compressed, int hour, EntityType... types) throws Exception {
        BackupTask task = new BackupTask();
        task.displayName = "task";
        task.password = password;
        task.compressed = compressed;
        task.alarmHour = hour;
        // All seven day bits are set.
        task.daysOfWeek = new DaysOfWeek(0x7f);
        task.transportInfo.setConfig(config);
        task.taskId = ContentUris.parseId(resolver.insert(BackupTasks.contentUri, task.toContentValues()));
        // Passing true selects each listed type; types not listed stay unselected.
        for (EntityType type : types)
            task.removeEntity(resolver, type, true);
        // scheduleAlarm runs after every insert, so the armed alarm reflects every task stored so
        // far.
        BackupTasks.scheduleAlarm(app);
        return task.taskId;
    }

    /** Starts the service with the intent and waits for its backup thread. */
    private void run(Intent intent) throws Exception {
        // task is null when the service started no thread, and then the join is skipped.
        BackupThread thread = Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1).get().task;
        if (thread != null)
            thread.join();
        // Idling after the join lets screen and notification updates posted by the run be handled
        // on the main looper.
        Screens.idle();
    }

    private StorageBackend open(AbstractConfig config, String bucket) throws Exception {
        StorageBackend storage = StorageFactory.create(config);
        storage.connect();
        // enterDirectory moves into a bucket that already exists, unlike createDirectory, which
        // the entity set-up uses.
        storage.enterDirectory(bucket);
        return storage;
    }

    private static File file(String path, int size) throws Exception {
        // Paths are relative to the phone's external storage, parent folders are created, and the
        // content is the given number of zero bytes.
        File file = new File(FileUtils.resolveStoragePath("external", path));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** A password whose check, as a BigInteger, loses its leading sign byte. */
    private static String passwordLosingSignByte() {
        // Tries pw0, pw1 and so on, and returns the first password whose check qualifies.
        for (int i = 0; ; i++) {
            byte[] check = AesCipher.encrypt("A901A378-E0F4-11DF-AE4F-6EA3DFD72085".getBytes(), "pw" + i);
            // toByteArray gives the shortest two's-complement form, so a shorter array means the
            // check began with a redundant sign byte: 0x00 before a byte under 0x80, or 0xFF
            // before one at 0x80 or above.
            if (new BigInteger(check).toByteArray().length < check.length)
                return "pw" + i;
        }
    }

    /** Apache FtpServer on 127.0.0.1 with one user; holds each log-in while hold is set. */
    private FtpConfig ftp() throws Exception {
        // Each call gets a new home folder, and the server's user root lives there, so tests check
        // uploaded files directly on disk.
        ftpHome = Files.createTempDirectory("ftphome").toFile();
        FtpConfig config = new FtpConfig();
        server = FtpTransportTest.start(config, new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                try {
                    // Only PASS is held, so the client stalls after sending its user name but
                    // before the log-in completes.
                    if (hold != null && "PASS".equals(request.getCommand()))
                        hold.await(); // the client waits for this reply without a time limit
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set and lets the command go through.
                    Thread.currentThread().interrupt();
                }
                return super.beforeCommand(session, request);
            }
        }, ftpHome);
        return config;
    }

    @Test
    public void resultWithoutLocationAndAReplacedTransportReadBack() throws Exception {
        // A BackupInfo with no location still saves and loads back as a non-null result.
        new BackupResult(new BackupInfo()).save(app);
        assertNotNull(BackupResult.load(app));
        TransportInfo transport = new TransportInfo();
        transport.setConfig(new SdcardConfig());
        assertEquals(TransportType.SDCARD, transport.getConfig().getType());
        // A second setConfig replaces the first, and getType follows whichever config was set
        // last.
        transport.setConfig(new FtpConfig());
        assertEquals(TransportType.FTP, transport.getConfig().getType());
    }
}
