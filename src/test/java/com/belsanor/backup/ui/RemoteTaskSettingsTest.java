/*
 * Drives the backup-task settings screens of FTP, SMB, Dropbox and Box.net under Robolectric.
 * Through savedTask it checks that OK stores a BackupTask with the entered transport config and
 * moves on to the entity list. Real servers answer the screens: an Apache FtpServer started by
 * FtpTransportTest, a Samba host whose settings come from BackendTrip.samba, a Dropbox root folder
 * set by system property, and a BoxnetServer. Two tests recreate screens with ActivityController
 * while background work is held in a list of Runnables, so results must reach the new instance.
 * The click, type and text helpers keep screen steps short, and only click pumps the UI thread.
 */
package com.belsanor.backup.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;
import com.belsanor.backup.boxnet.BackendTrip;
import com.belsanor.backup.boxnet.FtpTransportTest;
import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.config.FtpConfig;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.stubs.BoxnetServer;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup tasks of the paid locations, set up through their screens (opened past the gate) against the local FTP
 * server, Samba (.ci/samba, started once if not yet), the Dropbox SDK stand-in and the Box.net stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.ManagedDialogs.class)
public class RemoteTaskSettingsTest {
    /**
     * Holds the Dropbox and Box.net root folders; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void clear() {
        // Cleared since system properties outlive the test and would aim the next one at a deleted
        // folder or a stopped server.
        System.clearProperty("dropbox.root");
        System.clearProperty("boxnet.url");
    }

    @Test
    public void ftpTaskRefusesAnEmptyHostAndAWrongPasswordThenIsSaved() throws Exception {
        // FtpTransportTest.start sets up the server from this config, and its port is read back
        // below to type into the form.
        FtpConfig server = new FtpConfig();
        FtpServer ftp = FtpTransportTest.start(server);
        try {
            Activity settings = Screens.start(TransportType.FTP.backupIntent(app, 0));
            // OK with every field empty must leave an error on the address field.
            click(settings, R.id.btn_ok);
            assertNotNull(((TextView) settings.findViewById(R.id.txt_ftp_address)).getError());
            type(settings, R.id.txt_ftp_address, "127.0.0.1");
            type(settings, R.id.txt_ftp_port, String.valueOf(server.getPort()));
            type(settings, R.id.txt_ftp_user, "backup");
            // With a wrong password, OK must show the wrong-credentials toast and start no next
            // screen, so nothing is saved.
            type(settings, R.id.txt_ftp_pwd, "wrong");
            ((CheckBox) settings.findViewById(R.id.txt_ftp_passivemode)).setChecked(true);
            click(settings, R.id.btn_ok);
            assertEquals(app.getString(R.string.ftptransport_username_or_password_wrong), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());

            // With the right password, Browse opens the folder picker; it creates a backups
            // directory through the add dialog and selects it.
            type(settings, R.id.txt_ftp_pwd, "ftp-pw");
            click(settings, R.id.btn_browse);
            Activity picker = Screens.next(settings);
            click(picker, R.id.btn_add_path);
            AlertDialog create = (AlertDialog) Screens.dialog();
            ((EditText) create.findViewById(R.id.directory_name)).setText("backups");
            create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
            click(picker, R.id.btn_select_path);
            // Returns the picker's result to the settings screen, as a finished child activity
            // would, which fills the path field.
            Screens.result(settings, picker);
            assertTrue(text(settings, R.id.txt_ftp_path).endsWith("backups"));
            click(settings, R.id.btn_ok);
            FtpConfig saved = (FtpConfig) savedTask(settings, TransportType.FTP).transportInfo.getConfig();
            // The saved config must keep the port, the passive mode ticked above and the picked
            // directory.
            assertEquals(String.valueOf(server.getPort()), String.valueOf(saved.getPort()));
            assertTrue(saved.isPassive());
            assertTrue(saved.getDirectory().endsWith("backups"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            ftp.stop();
        }
    }

    @Test
    public void smbTaskWithTheScannedHostAndThePickedShare() throws Exception {
        // The share name to pick, read from the Samba settings.
        String share = setting("SMB_SHARE");
        Activity settings = Screens.start(TransportType.SMB.backupIntent(app, 0));
        // Scan opens the server list, which is filled as the scan goes on.
        click(settings, R.id.btn_scanNetwork);
        ListActivity servers = (ListActivity) Screens.next(settings);
        // the scan runs on its own thread over 127.0.0.0/24 (the device address the tests set)
        for (int i = 0; i < 400 && (servers.getListAdapter().getCount() == 0
                || servers.findViewById(R.id.title_refresh_progress).getVisibility() == View.VISIBLE); i++) {
            // Waits while the list is empty or the refresh progress still shows, for at most 400
            // rounds of 50 ms, pumping the UI thread so the scan's results appear.
            Thread.sleep(50);
            Screens.idle();
        }
        assertEquals(1, servers.getListAdapter().getCount());
        servers.getListView().performItemClick(null, 0, 0);
        Screens.result(settings, servers);
        assertEquals("smb://127.0.0.1", text(settings, R.id.txt_location_host));

        // the server refuses a guest: the share list asks for the account
        click(settings, R.id.btn_browse);
        // The share list comes up with an account dialog over it.
        ListActivity shares = (ListActivity) Screens.next(settings);
        AlertDialog auth = (AlertDialog) Screens.dialog();
        ((EditText) auth.findViewById(R.id.settings_username)).setText(setting("SMB_USER"));
        ((EditText) auth.findViewById(R.id.settings_password)).setText(setting("SMB_PASSWORD"));
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Finds the row of the configured share; with several matches the last one wins.
        int row = -1;
        for (int i = 0; i < shares.getListAdapter().getCount(); i++)
            if (((SmbShareItem) shares.getListAdapter().getItem(i)).file.getShare().equals(share))
                row = i;
        shares.getListView().performItemClick(null, row, 0);
        // Picking the share opens the folder picker inside it; selecting at once keeps the share's
        // root, so the path becomes /share/.
        Activity picker = Screens.next(shares);
        click(picker, R.id.btn_select_path);
        // Results go back in order: picker to share list, then share list to the settings screen.
        Screens.result(shares, picker);
        Screens.result(settings, shares);
        assertEquals("/" + share + "/", text(settings, R.id.txt_location_path));
        click(settings, R.id.btn_ok);
        SmbConfig saved = (SmbConfig) savedTask(settings, TransportType.SMB).transportInfo.getConfig();
        // The saved task keeps the share root and the account's user name.
        assertEquals("/" + share + "/", saved.getDirectory());
        assertEquals(setting("SMB_USER"), saved.getUsername());
    }

    @Test
    public void dropboxTaskIsSaved() throws Exception {
        // Aims Dropbox at a temporary root folder; clear removes the property afterwards.
        System.setProperty("dropbox.root", tmp.newFolder("dropbox").getPath());
        Activity settings = Screens.start(TransportType.DROPBOX.backupIntent(app, 0));
        type(settings, R.id.txt_location_username, "user");
        type(settings, R.id.txt_location_password, "password");
        click(settings, R.id.btn_ok);
        DropboxConfig saved = (DropboxConfig) savedTask(settings, TransportType.DROPBOX).transportInfo.getConfig();
        assertEquals("user", saved.getUsername());
    }

    /** A connection still running when the screen turns reports to the screen created again. */
    @Test
    public void aConnectionRunningOverARotationReportsToTheNewScreen() throws Exception {
        System.setProperty("dropbox.root", tmp.newFolder("dropbox").getPath());
        // setup takes the screen through create, start and resume before any typing.
        ActivityController<UpdateBackupTaskDropboxSettingActivity> screen = Robolectric.buildActivity(
                UpdateBackupTaskDropboxSettingActivity.class, TransportType.DROPBOX.backupIntent(app, 0)).setup();
        // Background tasks are queued here instead of run, so the connection started by OK is
        // still pending when the screen is recreated.
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        type(screen.get(), R.id.txt_location_username, "user");
        type(screen.get(), R.id.txt_location_password, "password");
        click(screen.get(), R.id.btn_ok);
        // The first instance is kept to prove that recreate made a new one.
        Activity old = screen.get();
        screen.recreate();
        assertNotSame(old, screen.get());
        // Runs the held connection only after the rotation; its result must reach the recreated
        // screen, which then saves the task.
        background.get(0).run();
        Screens.idle();
        BackupTask task = savedTask(screen.get(), TransportType.DROPBOX);
        // The state retained by the new screen refers to the same saved task.
        assertEquals(task.taskId, ((DropboxState) screen.get().onRetainNonConfigurationInstance()).task.taskId);

        // a time picked before a turn is the one saved
        ActivityController<UpdateBackupTaskTimeActivity> time = Robolectric.buildActivity(UpdateBackupTaskTimeActivity.class,
                new Intent(app, UpdateBackupTaskTimeActivity.class).putExtra("com.belsanor.backup.TASK_ID", task.taskId)).setup();
        // Picks 7:45 through the time listener before the turn; after recreate and OK the task
        // must hold 7*60+45 = 465 minutes.
        time.get().onTimeSet(null, 7, 45);
        time.recreate();
        Screens.inline();
        click(time.get(), R.id.btn_ok);
        // Reloaded from the content provider, since the screen saves the time there and not into
        // this object.
        task = BackupTask.loadById(app.getContentResolver(), task.taskId);
        assertEquals(7 * 60 + 45, task.alarmHour * 60 + task.alarmMinutes);
    }

    /** Box.net sign-in over turns, for a backup and a restore: the ticket reaches the new screen, and OK saves the account as new. */
    @Test
    public void boxnetSignInGoesOnOverRotations() throws Exception {
        // A backups folder on the server, which the path typed later names.
        File root = tmp.newFolder("box");
        new File(root, "backups").mkdir();
        BoxnetServer server = new BoxnetServer(root);
        System.setProperty("boxnet.url", server.getUrl());
        try {
            // The same steps run for the backup screen and the restore screen, each pass with its
            // own queue of background work.
            for (Intent intent : new Intent[] { TransportType.BOXNET.backupIntent(app, 0), TransportType.BOXNET.restoreIntent(app, 0) }) {
                List<Runnable> background = new ArrayList<Runnable>();
                // Queued rather than run, so the sign-in request is still pending when the screen
                // is turned.
                ShadowPausedAsyncTask.overrideExecutor(background::add);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                // Turned before the held work runs; the ticket it fetches must reach the new
                // screen.
                screen.recreate();
                Screens.inline();
                background.get(0).run();
                Screens.idle();
                WebView page = (WebView) screen.get().findViewById(R.id.boxnet_auth);
                String url = shadowOf(page).getLastLoadedUrl();
                // The new screen's WebView must have been sent to the server's auth page under
                // /auth/.
                assertTrue(url, url != null && url.startsWith(server.getUrl() + "/auth/"));
                // The WebView loads nothing here, so the page is requested over HTTP, and a 200
                // shows the server serves it.
                HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
                assertEquals(200, browser.getResponseCode());
                browser.disconnect();
                shadowOf(page).getWebViewClient().onPageFinished(page, url);
                Screens.idle();
                // A second turn after sign-in; the path is typed into the newest screen.
                screen.recreate();
                type(screen.get(), R.id.boxnet_settings_path, "/backups");
                click(screen.get(), R.id.btn_ok);
                // The backup screen saves a task and opens the entity list; the restore screen
                // opens the backup list instead.
                if (screen.get() instanceof UpdateBackupTaskBoxnetSettingActivity)
                    savedTask(screen.get(), TransportType.BOXNET);
                else
                    assertEquals(BucketListRestoreActivity.class.getName(),
                            shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            // Stopped in finally so a failing pass still frees the server.
            server.stop();
        }
    }

    /** Under Robolectric a WebView loads nothing: the test asks for the page as the phone's browser would. */
    @Test
    public void boxnetTaskSignsInThroughTheAuthPageAndKeepsItsTokenOnRefresh() throws Exception {
        File root = tmp.newFolder("box");
        new File(root, "backups").mkdir();
        BoxnetServer server = new BoxnetServer(root);
        System.setProperty("boxnet.url", server.getUrl());
        try {
            // The first screen shows only the sign-in page; the form stays hidden until the page
            // is reported finished.
            Activity settings = Screens.start(TransportType.BOXNET.backupIntent(app, 0));
            WebView page = (WebView) settings.findViewById(R.id.boxnet_auth);
            String url = shadowOf(page).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.getUrl() + "/auth/"));
            assertEquals(View.GONE, settings.findViewById(R.id.boxnet_form).getVisibility());
            HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, browser.getResponseCode());
            browser.disconnect();
            // Reporting the page finished is what the form waits for, as the visibility checks
            // around it show.
            shadowOf(page).getWebViewClient().onPageFinished(page, url);
            Screens.idle();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.boxnet_form).getVisibility());
            type(settings, R.id.boxnet_settings_path, "/backups");
            click(settings, R.id.btn_ok);
            BackupTask task = savedTask(settings, TransportType.BOXNET);
            // The token the sign-in obtained is kept in the task's BoxNetConfig.
            String token = ((BoxNetConfig) task.transportInfo.getConfig()).getAuthToken();
            assertNotNull(token);

            // edit: Refresh reloads the account, the token and the folder stay
            Activity edit = Screens.start(TransportType.BOXNET.createEditIntent(app, task.taskId));
            // The edit screen opens with the saved folder already filled in.
            assertEquals("/backups", text(edit, R.id.boxnet_settings_path));
            // Refresh, then OK: the task saved again must keep the same token and folder.
            click(edit, R.id.btn_title_refresh);
            click(edit, R.id.btn_ok);
            BoxNetConfig saved = (BoxNetConfig) savedTask(edit, TransportType.BOXNET).transportInfo.getConfig();
            assertEquals(token, saved.getAuthToken());
            assertEquals("/backups", saved.getDirectory());
        } finally {
            server.stop();
        }
    }

    /** The task saved by OK, as the "what" screen it went on to shows it. */
    private BackupTask savedTask(Activity settings, TransportType type) throws Exception {
        // OK starts the entity list with the task's id as an extra; with no next screen the save
        // failed, and the latest toast goes into the message to show why.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull("not saved: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(UpdateBackupTaskEntityListActivity.class.getName(), next.getComponent().getClassName());
        // Loads the task by the id in the extra, or by 0 when the extra is missing.
        BackupTask task = BackupTask.loadById(app.getContentResolver(), next.getLongExtra("com.belsanor.backup.TASK_ID", 0));
        // A new task is named after its location type's title.
        assertEquals(app.getString(type.getTitleRes()), task.displayName);
        return task;
    }

    private static String setting(String name) throws Exception {
        return BackendTrip.samba(name);
    }

    /**
     * Clicks the view and then pumps the UI thread, so posted work and started screens are ready
     * for the next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
    }

    /**
     * Sets the text without pumping the UI thread; only a later click does that.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
