/*
 * Tests the SD-card backend and the connect task on Robolectric's emulated external storage.
 * Before each test the card is set to mounted and a backups folder under the external storage
 * directory becomes the config's directory. The unmounted test changes the state only after that,
 * so the folder still exists and the mount state is the only reason for the failure.
 */
package com.belsanor.backup.boxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;

import android.os.Environment;

import com.belsanor.backup.R;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SdCardStorageTest {
    private final SdcardConfig config = new SdcardConfig();

    @Before
    public void mountCard() {
        // The card is marked mounted before its directory is read, so the backend under test sees
        // a usable card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "backups");
        // mkdirs also creates any missing parent folders on the emulated storage.
        dir.mkdirs();
        config.setDirectory(dir.getPath());
    }

    @Test
    public void roundTripAndConnectTask() throws Exception {
        BackendTrip.roundTrip(config, false);
        assertEquals(1, BackendTrip.connectTask(config)[0]);
    }

    /** A refused folder change keeps the folder; a path outside both roots keeps its place. */
    @Test
    public void failedChangeKeepsTheFolder() throws Exception {
        SdCardStorage storage = new SdCardStorage(config);
        // A plain file in the start folder, which serves as a change target that is not a
        // directory.
        File file = new File(config.getDirectory(), "file");
        file.createNewFile();
        try {
            // A name that does not exist and an entry that is a file must both throw IOException.
            storage.changeDirectory("missing");
            fail();
        } catch (IOException expected) {
        }
        try {
            storage.changeDirectory(new FileEntry(file));
            fail();
        } catch (IOException expected) {
        }
        // After both refusals the display name is still the start folder, so a failed change does
        // not move the storage.
        assertEquals(config.getDirectory(), storage.getDisplayName());
        // A path that starts with neither root is returned unchanged by replaceRoot.
        assertEquals("/mnt/other/a", FileUtils.replaceRoot("/mnt/other/a", "/mnt/sdcard", "/system"));
    }

    /** A running task linked again (as after a rotation) keeps one progress dialog. */
    @Test
    public void relinkedTaskShowsOneDialog() {
        // setup() takes the activity through create, start and resume, so it can show dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectTask task = new ConnectTask(activity, null, new DialogConfig("title", "wait"));
        task.execute(config);
        // Captured right after execute, while the task is still running.
        Dialog first = ShadowDialog.getLatestDialog();
        // Attaching the same activity again, as after a rotation, must dismiss the first dialog
        // and show a new latest one, so only one dialog is ever showing.
        task.attach(activity);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connectTaskReportsUnmountedCard() throws Exception {
        // The folder made in @Before still exists, so code 2 and the message come from the mount
        // check alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Object[] result = BackendTrip.connectTask(config);
        assertEquals(2, result[0]);
        assertEquals(BackendTrip.string(R.string.sdcardtransport_sdcard_is_not_mounted), result[1]);
    }
}
