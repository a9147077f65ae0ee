/*
 * Checks that a backup can be restored from the SMB, Dropbox and Box.net locations by driving
 * their screens under Robolectric. Each test first makes a real SD-card backup of two photos with
 * Backups.run in a temporary folder. It copies that run folder into the directory the location
 * serves and deletes the photos. It then fills the location's restore form, and the shared restore
 * helper walks the backup list, the entity list and the restore screen until the photos are back
 * with their original contents. The dropbox.root and boxnet.url properties aim Dropbox and Box.net
 * at their folders, and clear removes both after every test.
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
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;
import com.belsanor.backup.boxnet.BackendTrip;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.service.Backups;
import com.belsanor.backup.stubs.BoxnetServer;
import com.belsanor.backup.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Restore through the screens of the paid locations, each from a backup put into its server's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.ManagedDialogs.class)
public class RemoteRestoreTest {
    /**
     * Gives backUpInto a fresh local folder for its SD-card run, and gives the Dropbox and Box.net
     * tests their root folders; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The external storage root; setUp makes it the shadowed storage directory, so the photos
     * written under it are what the backup reads.
     */
    private File card;
    /**
     * Set by backUpInto and read by restore, which checks each photo's content once the restore
     * ends.
     */
    private File[] photos;

    @Before
    public void setUp() {
        // Uses FileUtils's own resolution of the external root, so the app's file helpers and the
        // shadowed Environment point at one directory.
        card = new File(FileUtils.resolveStoragePath("external", ""));
        card.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        // Marked mounted for every test, so the storage state read through Environment reports a
        // usable card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void clear() {
        // System properties outlive a test, so both are cleared here; otherwise the next test
        // would see a path into a deleted temporary folder or a URL of a stopped server.
        System.clearProperty("dropbox.root");
        System.clearProperty("boxnet.url");
    }

    /** An SD-card backup of two photos, its run folder copied into the location's folder; then the photos deleted. */
    private void backUpInto(File location) throws Exception {
        // Each photo's content is its own file name (a.jpg holds the bytes of "a.jpg"), so restore
        // can check the content without keeping copies.
        photos = new File[] {new File(card, "Photos/a.jpg"), new File(card, "Photos/b.jpg")};
        photos[0].getParentFile().mkdirs();
        for (File photo : photos) {
            Files.write(photo.toPath(), photo.getName().getBytes("UTF-8"));
        }
        File local = tmp.newFolder();
        SdcardConfig sdcard = new SdcardConfig();
        sdcard.setDirectory(local.getPath());
        // Backs up the Photos folder as the SD-card entity; the next line takes the first entry
        // listed in local as the run folder.
        Backups.run(context, sdcard, "", new String[] {photos[0].getParent()}, EntityType.SDCARD);
        File run = local.listFiles()[0];
        // The run folder keeps its name under the location, so the location lists the same backup.
        Path to = new File(location, run.getName()).toPath();
        // Files.walk yields the run folder itself first (relativize gives an empty path, so it
        // maps to the target root) and each directory before its contents. Every directory is
        // therefore created before the files inside it are copied. The stream is closed by the
        // try.
        try (Stream<Path> files = Files.walk(run.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(run.toPath().relativize(file)));
            }
        }
        // Deleting the originals makes the final content check prove that the restore wrote them
        // back.
        for (File photo : photos) {
            assertTrue(photo.delete());
        }
    }

    /**
     * Returns the index of the first child row whose first text starts with text, or -1; only the
     * rows present as child views are searched.
     */
    private static int row(ListView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).get(0).startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** From the backup list the profile screen opened: view the backup, pick all, restore. */
    private void restore(Activity profile, String folder) throws Exception {
        // The screen the profile form started, which must be the backup list.
        ListActivity list = (ListActivity) next(profile);
        assertNotNull("not saved", list);
        assertTrue(list instanceof BucketListRestoreActivity);
        ListView rows = list.getListView();
        // With a folder, the backup sits one level down: the folder's row is opened first, and the
        // list then starts with the .. row for going back up.
        if (folder != null) {
            int row = row(rows, folder);
            assertTrue(texts(rows).toString(), row >= 0);
            rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
            idle();
            assertEquals("..", texts(rows.getChildAt(0)).get(0));
        }
        // The backup is the last row: the only row at the top level (count 1), or the row after ..
        // inside a folder (count 2).
        int row = rows.getCount() - 1;
        assertEquals(texts(rows).toString(), folder == null ? 1 : 2, rows.getCount());
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        idle();
        // Opening the backup shows its entities; there is just one, since backUpInto backed up
        // only the SD-card entity.
        ListActivity entities = (ListActivity) next(list);
        assertTrue(entities instanceof BucketEntityListActivity);
        assertEquals(1, entities.getListView().getCount());
        ListView view = entities.getListView();
        // Tapping the single entity selects it before Restore is pressed and the confirmation
        // dialog accepted.
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        idle();
        entities.findViewById(R.id.btn_restore).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity restore = next(entities);
        TextView status = (TextView) restore.findViewById(R.id.restore_status);
        // The restore reports from another thread, so the UI thread is pumped every 50 ms for at
        // most 400 rounds (about 20 seconds) until the status leaves the running text.
        for (int i = 0; i < 400 && status.getText().toString().equals(restore.getString(R.string.restore_running)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(restore.getString(R.string.restore_finished), status.getText().toString());
        // The photos deleted by backUpInto must be back, each with its own name as content.
        for (File photo : photos) {
            assertEquals(photo.getName(), new String(Files.readAllBytes(photo.toPath()), "UTF-8"));
        }
    }

    @Test
    public void smbBackupRestored() throws Exception {
        // Host, user, password and share all come from BackendTrip.samba by setting name.
        String host = BackendTrip.samba("SMB_HOST");
        // into a folder of its own on the share (other SMB tests use the share too)
        Path folder = Files.createTempDirectory(new File(System.getenv().getOrDefault("SAMBA_DIR", "/tmp/backup-ci-samba"), "share").toPath(), "restore");
        // The finally removes the folder even when the restore fails; reverse order deletes
        // children before their parents, since a directory only goes once empty.
        try {
            smbRestore(host, folder);
        } finally {
            try (Stream<Path> files = Files.walk(folder)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    private void smbRestore(String host, Path folder) throws Exception {
        // The backup goes straight into the folder on the share's disk, so the SMB server lists it
        // under that folder's name.
        backUpInto(folder.toFile());
        Activity form = start(TransportType.SMB.restoreIntent(context, 0));
        ((EditText) form.findViewById(R.id.txt_location_host)).setText(host);
        form.findViewById(R.id.btn_ok).performClick();
        idle();
        // OK opens the share list, which shows an account dialog before the shares can be picked.
        ListActivity shares = (ListActivity) next(form);
        AlertDialog auth = (AlertDialog) dialog();
        ((EditText) auth.findViewById(R.id.settings_username)).setText(BackendTrip.samba("SMB_USER"));
        ((EditText) auth.findViewById(R.id.settings_password)).setText(BackendTrip.samba("SMB_PASSWORD"));
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Finds the row of the configured share; with several matches the last one wins.
        int row = -1;
        for (int i = 0; i < shares.getListAdapter().getCount(); i++)
            if (((TransportConfigSmbShareItem) shares.getListAdapter().getItem(i)).file.getShare().equals(BackendTrip.samba("SMB_SHARE")))
                row = i;
        shares.getListView().performItemClick(null, row, 0);
        // Hands the share list's result back to the form; restore then takes the next screen the
        // form started.
        Screens.result(form, shares);
        // The backup sits inside the temporary folder, so that folder's name is the row restore
        // opens first.
        restore(form, folder.getFileName().toString());
    }

    @Test
    public void dropboxBackupRestored() throws Exception {
        File root = tmp.newFolder("dropbox");
        // Dropbox is aimed at root through this property, and the backup is copied straight into
        // root, so restore finds it at the top level and gets no folder.
        System.setProperty("dropbox.root", root.getPath());
        backUpInto(root);
        Activity form = start(TransportType.DROPBOX.restoreIntent(context, 0));
        ((EditText) form.findViewById(R.id.txt_location_username)).setText("user");
        ((EditText) form.findViewById(R.id.txt_location_password)).setText("password");
        form.findViewById(R.id.btn_ok).performClick();
        idle();
        restore(form, null);
    }

    @Test
    public void boxnetBackupRestored() throws Exception {
        File root = tmp.newFolder("box");
        backUpInto(root);
        // BoxnetServer serves root over HTTP; its URL goes into boxnet.url for the Box.net
        // screens.
        BoxnetServer server = new BoxnetServer(root);
        System.setProperty("boxnet.url", server.getUrl());
        try {
            Activity form = start(TransportType.BOXNET.restoreIntent(context, 0));
            WebView page = (WebView) form.findViewById(R.id.boxnet_auth);
            // The WebView records the sign-in URL without loading it, so the test requests the
            // page itself and expects 200.
            String url = shadowOf(page).getLastLoadedUrl();
            HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, browser.getResponseCode());
            browser.disconnect();
            // Reporting the page as finished to the client the screen installed lets the sign-in
            // go on before OK is pressed.
            shadowOf(page).getWebViewClient().onPageFinished(page, url);
            idle();
            form.findViewById(R.id.btn_ok).performClick();
            idle();
            restore(form, null);
        } finally {
            // Stopped in finally so a failing test still frees the server.
            server.stop();
        }
    }
}
