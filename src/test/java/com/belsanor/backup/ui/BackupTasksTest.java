/*
 * Exercises SD-card backup tasks through their screens under Robolectric, with
 * Screens.ManagedDialogs as a shadow. The tests cover a full set-up walk from the folder picker
 * through the "what", "when" and task-list screens, and the refusal of a start time too close to
 * another task. They also cover rename, view and delete from the list rows, check-all on the
 * entity list, and a bucket delete held across a rotation. Tasks are either built through the UI
 * or inserted straight into the BackupTasks provider by task, and other screens then open them
 * through the TASK_ID extra.
 */
package com.belsanor.backup.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupItem;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DataEntity;
import com.belsanor.backup.data.DaysOfWeek;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Backup tasks of the SD card: set up through their screens, the time clash, rename and delete from the list, check all, a backup deleted across a rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.ManagedDialogs.class)
public class BackupTasksTest {
    /**
     * The extra key the task screens read the task id from; it has to match the key the activities
     * look up.
     */
    private static final String TASK_ID = "com.belsanor.backup.TASK_ID";
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Marked mounted before every test because the SD-card screens and the task configs both
        // use the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void sdcardTaskSetUpThroughItsScreensIsListedWithItsNextRun() throws Exception {
        // the SD card has no task yet: its backup intent opens the set-up screen
        Activity settings = Screens.start(TransportType.SDCARD.backupIntent(app, 0));
        settings.findViewById(R.id.btn_browse).performClick();
        Activity picker = Screens.next(settings);
        picker.findViewById(R.id.btn_add_path).performClick();
        // Screens.dialog returns the dialog just shown; here it is the folder-name prompt opened
        // by the picker's add button.
        AlertDialog create = (AlertDialog) Screens.dialog();
        ((EditText) create.findViewById(R.id.directory_name)).setText("backups");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        picker.findViewById(R.id.btn_select_path).performClick(); // the new folder, entered at once
        // Screens.result hands the picker's result back to the settings screen, which fills in the
        // chosen path.
        Screens.result(settings, picker);
        assertTrue(text(settings, R.id.txt_sdcard_path).endsWith("/backups"));
        settings.findViewById(R.id.btn_ok).performClick();
        Screens.idle();

        // what: two entities, and a password (a mismatch is refused)
        ListActivity what = (ListActivity) Screens.next(settings);
        check(what, "SDCARD");
        check(what, "WALLPAPER");
        what.findViewById(R.id.btn_title_password_off).performClick();
        AlertDialog password = (AlertDialog) Screens.dialog();
        ((EditText) password.findViewById(R.id.settings_password)).setText("secret");
        ((EditText) password.findViewById(R.id.settings_retype_password)).setText("secreT");
        // The OK button stays disabled while the two fields differ, here by a single letter's
        // case.
        assertFalse(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) password.findViewById(R.id.settings_retype_password)).setText("secret");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        what.findViewById(R.id.btn_ok).performClick();

        // when: Monday 09:00, keep 3
        UpdateBackupTaskTimeActivity when = (UpdateBackupTaskTimeActivity) Screens.next(what);
        when.onTimeClick(null);
        // onTimeClick opens a TimePickerDialog; updateTime sets 9:00 before it is confirmed.
        TimePickerDialog time = (TimePickerDialog) Screens.dialog();
        time.updateTime(9, 0);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        when.onWeekdaysClick(null);
        AlertDialog days = (AlertDialog) Screens.dialog();
        ((ListView) days.findViewById(android.R.id.list)).performItemClick(null, 0, 0); // Monday
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        when.onBackupCountClick(null);
        AlertDialog counter = (AlertDialog) Screens.dialog();
        // A single plus click is expected to give a count of 3, as the assertion below checks.
        counter.findViewById(R.id.button_plus).performClick();
        counter.findViewById(R.id.buttonOK_counter).performClick();
        Screens.idle();
        assertEquals("3", text(when, R.id.backup_task_counter));
        when.findViewById(R.id.btn_ok).performClick();
        Screens.idle();
        // "run now?": not now, back to the task list
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();

        ListActivity list = (ListActivity) Screens.next(when);
        Screens.idle();
        // The list's first item id is the new task's row id, which is used to read back what the
        // screens saved.
        BackupTask task = BackupTask.loadById(resolver, list.getListAdapter().getItemId(0));
        assertEquals("secret", task.password);
        assertEquals(3, task.backupCounter);
        // Two enabled entities, SDCARD and WALLPAPER, as tapped on the "what" screen.
        assertEquals(2, task.getEnabledEntities(resolver).length);
        assertTrue(task.transportInfo.getConfig().getDirectory().endsWith("/backups"));
        // The row's second line must equal the formatted next run for 9:00 on the day set by
        // DaysOfWeek(1); the emptiness check keeps the comparison from passing on two empty
        // strings.
        String nextRun = UiUtils.formatDate(app, 9, 0, new DaysOfWeek(1));
        assertFalse(nextRun.isEmpty());
        assertEquals(nextRun, text(row(list, 0), android.R.id.text2));
        // Saving the task also leaves an alarm scheduled with the AlarmManager.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void aTimeWithinAnHourOfAnotherTaskOnASharedDayIsRefused() throws Exception {
        // Both tasks run on Mondays, at 10:00 and 18:00, so moving Second to 9:00 puts it one hour
        // from First.
        task("First", 10);
        long id = task("Second", 18);
        UpdateBackupTaskTimeActivity when = (UpdateBackupTaskTimeActivity) Screens.start(
                new Intent(app, UpdateBackupTaskTimeActivity.class).putExtra(TASK_ID, id));
        // onTimeSet is called directly, as the TimePickerDialog would call it on confirm, with
        // hour 9 and minute 0.
        when.onTimeSet(null, 9, 0);
        when.findViewById(R.id.btn_ok).performClick();
        Screens.idle();
        assertEquals(app.getString(R.string.time_busy), ShadowToast.getTextOfLatestToast());
        // The refusal writes nothing, so the stored hour is still 18.
        assertEquals(18, BackupTask.loadById(resolver, id).alarmHour);
        // two hours apart is fine: saved, then "run now?"
        when.onTimeSet(null, 8, 0);
        when.findViewById(R.id.btn_ok).performClick();
        Screens.idle();
        // 8:00 is two hours before First at 10:00, and the check accepts it.
        assertEquals(8, BackupTask.loadById(resolver, id).alarmHour);
        assertNotNull(Screens.dialog());
    }

    @Test
    public void aTaskIsRenamedAndDeletedFromTheList() throws Exception {
        long id = task("Photos", 9);
        // Selecting only wallpaper gives the detail screen a single entity name to show.
        BackupTask.loadById(resolver, id).setEntitySelected(resolver, EntityType.WALLPAPER, true); // wallpaper checked
        // Schedules the alarm for the inserted task, so the end of the test can see that it was
        // removed.
        BackupTasks.scheduleAlarm(app);
        ListActivity list = (ListActivity) Screens.start(TransportType.SDCARD.backupIntent(app, 1));
        Screens.idle();
        // rename, from the context menu
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(list, 0), 0, id);
        list.onContextItemSelected(new RoboMenuItem(R.id.backup_tasks_menu_rename) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        ((EditText) dialog.findViewById(R.id.bucket_name)).setText("Holiday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("Holiday", BackupTask.loadById(resolver, id).displayName);
        assertEquals("Holiday", text(row(list, 0), android.R.id.text1));

        // view, from the row's popup: the detail's summary
        row(list, 0).findViewById(R.id.backup_task_more).performClick();
        ViewGroup actions = Screens.popup();
        // Actions are picked by position from the end: the third from last opens the detail, and
        // the last one deletes.
        actions.getChildAt(actions.getChildCount() - 3).performClick();
        Activity detail = Screens.next(list);
        assertEquals(UiUtils.formatDate(app, 9, 0, new DaysOfWeek(1)), text(detail, R.id.backup_task_time));
        assertEquals(app.getString(R.string.entity_type_wallpaper), text(detail, R.id.backup_task_entities));

        // delete, from the row's popup (its last action), confirmed
        row(list, 0).findViewById(R.id.backup_task_more).performClick();
        actions = Screens.popup();
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertNull(BackupTask.loadById(resolver, id));
        // The delete removes the row and refreshes the list adapter down to zero rows.
        assertEquals(0, list.getListAdapter().getCount());
        // the alarm of the deleted task is gone
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void checkAllKeepsTheEntitiesAlreadyChecked() throws Exception {
        long id = task("Photos", 9);
        BackupTask.loadById(resolver, id).setEntitySelected(resolver, EntityType.APPLICATIONS, true); // applications checked
        Activity what = Screens.start(new Intent(app, UpdateBackupTaskEntityListActivity.class).putExtra(TASK_ID, id));
        // The entities are then re-read from the provider, so the assertion sees what check-all
        // stored rather than the screen state.
        what.findViewById(R.id.btn_title_check_all_off).performClick();
        List<String> types = new ArrayList<String>();
        for (BackupItem item : BackupTask.loadById(resolver, id).getEntities(resolver))
            types.add(item.type);
        // The list is the failure message; a size above 1 shows that more types were added besides
        // APPLICATIONS.
        assertTrue(types.toString(), types.contains("APPLICATIONS") && types.size() > 1);
    }

    @Test
    public void aBackupDeleteRunningWhenTheScreenTurnsIsCarriedOut() throws Exception {
        long id = task("Photos", 9);
        File backup = new File(Environment.getExternalStorageDirectory(), "old-backup");
        // A backup folder with one subfolder, so the delete has to remove a non-empty directory.
        assertTrue(new File(backup, "photos").mkdirs());
        Screens.inline();
        ActivityController<BucketListActivity> buckets = Robolectric.buildActivity(BucketListActivity.class,
                new Intent(app, BucketListActivity.class).putExtra(TASK_ID, id)).setup();
        List<Runnable> queued = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add); // the delete waits while the screen turns
        // selectedBucket is set directly in place of a tap on a bucket row; setDir gives the
        // folder name under the task's directory, the external storage root.
        buckets.get().selectedBucket = new BackupInfo();
        buckets.get().selectedBucket.setDir("old-backup");
        buckets.get().deleteBucket();
        buckets.recreate();
        // A copy of the queue is iterated, since running held work may queue more, and adding to
        // the list during iteration would throw.
        for (Runnable work : new ArrayList<Runnable>(queued)) {
            work.run();
        }
        Screens.idle();
        // The folder is gone although the activity that asked for the delete was recreated before
        // the work ran.
        assertFalse(backup.exists());
    }

    /** An SD card task that runs on Mondays at the given hour. */
    private long task(String name, int hour) throws Exception {
        BackupTask task = new BackupTask();
        task.displayName = name;
        task.alarmHour = hour;
        task.daysOfWeek = new DaysOfWeek(1);
        SdcardConfig config = new SdcardConfig();
        // The directory is the external storage root, so every inserted task backs up to the top
        // level of the SD card.
        config.setDirectory(Environment.getExternalStorageDirectory().getPath());
        task.transportInfo.setConfig(config);
        // Returns the provider's row id, parsed from the inserted URI.
        return ContentUris.parseId(resolver.insert(BackupTasks.contentUri, task.toContentValues()));
    }

    /** Taps the row of an entity type on the "what" screen. */
    private static void check(ListActivity what, String type) {
        ListAdapter adapter = what.getListAdapter();
        // Scans every row, so each matching type is tapped; nothing happens if the type is absent.
        for (int i = 0; i < adapter.getCount(); i++)
            if (((DataEntity) adapter.getItem(i)).type.equals(type))
                row(what, i).findViewById(R.id.data_entity_root).performClick();
    }

    private static View row(ListActivity activity, int position) {
        // Asks the adapter for a new row view with no convertView instead of reading the
        // ListView's children, so no layout pass is needed; each call returns a separate view.
        ListView list = activity.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object where, int id) {
        // Accepts either an Activity or a View, because both screens and rows are searched;
        // anything else, or an id that is not a TextView, throws ClassCastException.
        View view = where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
