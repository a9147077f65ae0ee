/*
 * Lets the user choose which kinds of data a backup task includes and switch its password and
 * compression, then continues to the schedule step. The task is loaded by the intent's id, and the
 * selection lives in a DataEntityAdapter. From that selection, updateButtons works out whether OK
 * is enabled and which check-all icon shows. Password and compression changes go straight to the
 * provider through the task's URI. The selection survives recreation as row ids in the instance
 * state bundle.
 */
package com.belsanor.backup.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.DataEntity;
import com.belsanor.backup.util.UiUtils;
import com.belsanor.backup.widget.PasswordRepeatDialog;

import java.util.Arrays;

public class UpdateBackupTaskEntityListActivity extends ListActivity {
    /**
     * Non-null once onCreate passes its checks; onCreate finishes early when no task matches the
     * id.
     */
    BackupTask task;

    private DataEntityAdapter adapter;

    /**
     * Cached value of adapter.isAllSelected(), refreshed by updateButtons; onCheckAllClick applies
     * its opposite to every row.
     */
    private boolean allChecked = false;

    public static Intent newIntent(Context context, long taskId) {
        Intent i = new Intent(context, UpdateBackupTaskEntityListActivity.class);
        i.putExtra("com.belsanor.backup.TASK_ID", taskId);
        return i;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * {@inheritDoc}
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_entity);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
        task = BackupTask.loadById(getContentResolver(), taskId);
        if (task == null) {
            finish();
            return;
        }

        adapter = new DataEntityAdapter(this);
        setListAdapter(adapter);

        updateButtons();

        UiUtils.setInfoBar(this, R.string.help_entityactivity_title_collapse, R.string.help_entityactivity_title_unwrap, R.string.help_entityactivity_description);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies both icon pairs from the task each time the screen comes to the front.
        boolean hasPassword = !TextUtils.isEmpty(task.password);
        findViewById(R.id.btn_title_password_on).setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_title_password_off).setVisibility(hasPassword ? View.GONE : View.VISIBLE);

        findViewById(R.id.btn_title_compress_on).setVisibility(task.compressed ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_title_compress_off).setVisibility(task.compressed ? View.GONE : View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     *
     * @see ListActivity#onRestoreInstanceState(Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        allChecked = state.getBoolean("allChecked");

        // Sorting lets binarySearch test each row's rowId. Saved ids {7, 3} become {3, 7}, so the
        // row with rowId 3 is selected and a row with rowId 5 is not. Rows are matched by id, not
        // by position.
        long[] ids = state.getLongArray("checkedIds");
        Arrays.sort(ids);
        for (int i = 0; i < adapter.getCount(); i++) {
            DataEntity entity = adapter.getEntity(i);
            entity.selected = Arrays.binarySearch(ids, entity.rowId) >= 0;
        }
        adapter.notifyDataSetChanged();

        // Recomputes allChecked and the OK button from the restored selection, overriding the
        // saved flag.
        updateButtons();
    }

    /**
     * {@inheritDoc}
     *
     * @see ListActivity#onSaveInstanceState(Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("allChecked", allChecked);

        // One slot per adapter position; slots of unselected rows keep the default 0.
        long[] ids = new long[adapter.getCount()];
        for (int i = 0; i < adapter.getCount(); i++) {
            DataEntity entity = adapter.getEntity(i);
            if (entity.selected) {
                ids[i] = entity.rowId;
            }
        }

        outState.putLongArray("checkedIds", ids);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                // Dialog id 1 is the password dialog; its result goes to an EntityPasswordListener
                // holding this activity.
                dialog = new PasswordRepeatDialog(this, new EntityPasswordListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * {@inheritDoc}
     *
     * @see Activity#onPrepareDialog(int, Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                String password = task.password;
                // Prefills the dialog with the current password each time it is shown, unless none
                // is set.
                if (!TextUtils.isEmpty(password)) {
                    ((PasswordRepeatDialog) dialog).setPassword(password);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        int count;
        // Request code 1 refreshes the selected count of applications and request code 2 that of
        // SD card files, each recounted through the task's getAppInfos or getFileInfos; the
        // buttons are then updated.
        switch (requestCode) {
            case 1:
                count = task.getAppInfos(this).length;
                adapter.setSelectedCount(EntityType.APPLICATIONS, count);
                updateButtons();
                break;

            case 2:
                count = task.getFileInfos(this).length;
                adapter.setSelectedCount(EntityType.SDCARD, count);
                updateButtons();
                break;

            default:
                // DO NOTHING
                break;
        }
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(this);
    }

    public void onPasswordClick(View view) {
        boolean hasPassword = !TextUtils.isEmpty(task.password);
        // Without a password the dialog opens; with one, the password is cleared at once through
        // setPassword(null).
        if (!hasPassword) {
            showDialog(1);
        } else {
            setPassword(null);
        }

        // These lines run after setPassword, so on both paths the 'off' icon is left showing.
        findViewById(R.id.btn_title_password_on).setVisibility(View.GONE);
        findViewById(R.id.btn_title_password_off).setVisibility(View.VISIBLE);
    }

    public void onCompressClick(View view) {
        // Flips compression and writes the whole task row at once.
        task.compressed = !task.compressed;

        ContentResolver resolver = getContentResolver();
        resolver.update(task.getUri(), task.toContentValues(), null, null);

        findViewById(R.id.btn_title_compress_on).setVisibility(task.compressed ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_title_compress_off).setVisibility(task.compressed ? View.GONE : View.VISIBLE);
    }

    public void onCheckAllClick(View view) {
        // Selects every row unless all are already selected, in which case every row is cleared.
        adapter.setAllSelected(!allChecked);
        updateButtons();
    }

    public void onOkClick(View view) {
        // Only the task id is handed on; this screen stays on the back stack.
        Intent i = new Intent(this, UpdateBackupTaskTimeActivity.class);
        i.putExtra("com.belsanor.backup.TASK_ID", task.taskId);
        startActivity(i);
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Stores the password on the task, with null meaning none, writes the row and shows the 'on'
     * icon.
     */
    public final void setPassword(String password) {
        task.password = password;

        ContentResolver resolver = getContentResolver();
        resolver.update(task.getUri(), task.toContentValues(), null, null);

        findViewById(R.id.btn_title_password_on).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_password_off).setVisibility(View.GONE);
    }

    /**
     * Must follow any change to the adapter's selection, because allChecked, the OK button's
     * enabled state and the check-all icons are all derived here.
     */
    final void updateButtons() {
        boolean anySelected = adapter.isAnySelected();

        allChecked = adapter.isAllSelected();

        findViewById(R.id.btn_ok).setEnabled(anySelected);

        findViewById(R.id.btn_title_check_all_on).setVisibility(allChecked ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_title_check_all_off).setVisibility(allChecked ? View.GONE : View.VISIBLE);
    }

}
