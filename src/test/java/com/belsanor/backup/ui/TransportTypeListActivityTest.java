/*
 * Robolectric tests of the location list that the dashboard's Backup and Restore buttons open.
 * Each test sets the emulated SD card state, reaches the list through a real click on the
 * dashboard, and then taps rows by transport type. It checks which screen each tap starts, if any.
 * The helpers share no state, but choose casts its argument to TransportTypeListActivity, so it
 * needs the activity that open returned.
 */
package com.belsanor.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.data.TransportInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransportTypeListActivityTest {

    @Before
    public void mountCard() {
        // Runs before each test, so every test starts with a mounted card; the second test
        // replaces this with MEDIA_REMOVED before it opens the list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** From the dashboard, as a user: its Backup or Restore button opens the location list. */
    private Activity open(int button) throws Exception {
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(button).performClick();
        return Screens.next(main);
    }

    /** Taps the row of a location and returns the screen it opens (null when none). */
    private Intent choose(Activity list, TransportType type) {
        ListView view = ((TransportTypeListActivity) list).getListView();
        int row = 0;
        // Finds the row by comparing the item's type string with the enum constant's name().
        while (!type.name().equals(((TransportInfo2) view.getAdapter().getItem(row)).type))
            row++;
        // Passes the row's view, position and id together, as a real tap would, so the list's
        // item-click handling gets the same arguments.
        view.performItemClick(view.getChildAt(row), row, view.getAdapter().getItemId(row));
        Screens.idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own tap started; null means the tap started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void sdCardBackupGoesOnWhileRemoteBackupNeedsPremiumAndRestoreIsFree() throws Exception {
        Activity backup = open(R.id.main_backup);
        assertEquals(5, ((TransportTypeListActivity) backup).getListView().getCount());
        assertTrue(Screens.texts(backup.getWindow().getDecorView()).contains("SD card"));

        Intent next = choose(backup, TransportType.SDCARD);
        // no task yet: straight to the new SD card task
        assertEquals("com.belsanor.backup.ui.UpdateBackupTaskSdcardSettingActivity", next.getComponent().getClassName());
        // Expecting 0L rather than the default of -1 shows that the extra was actually put on the
        // intent.
        assertEquals(0L, next.getLongExtra("com.belsanor.backup.TASK_ID", -1));

        // An FTP backup starts no screen and shows a dialog instead, while an FTP restore below
        // goes straight to its settings screen.
        assertNull(choose(backup, TransportType.FTP));
        assertNotNull(Screens.dialog());

        Activity restore = open(R.id.main_restore);
        assertEquals("com.belsanor.backup.ui.UpdateTransportConfigFtpSettingActivity",
                choose(restore, TransportType.FTP).getComponent().getClassName());
    }

    @Test
    public void locationsAreGreyedWithTheReasonWhileTheCardIsMissing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity backup = open(R.id.main_backup);
        assertTrue(Screens.texts(backup.getWindow().getDecorView()).contains("SD card is not mounted"));
        // While the card is removed, the item in row 1 is disabled, and a tap on the SD card row
        // starts nothing.
        assertFalse(((TransportInfo2) ((TransportTypeListActivity) backup).getListView().getAdapter().getItem(1)).enabled);
        assertNull(choose(backup, TransportType.SDCARD));
    }
}
