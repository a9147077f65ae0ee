/*
 * Lets the user choose which user-installed packages a backup task covers, using a multiple-choice
 * list. onCreate loads the task by the id in the intent, fills the list and pre-checks rows from
 * the "checked" extra and the task's stored apps. List clicks and the check-all button keep the
 * title toggle in sync through updateCheckAllState. onOkClick writes the checked packages back
 * through the content resolver, replacing the task's earlier rows, and finishes with RESULT_OK.
 */
package com.belsanor.backup.ui;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsanor.backup.R;
import com.belsanor.backup.data.AppInfo;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.ApplicationPackages;
import com.belsanor.backup.provider.BackupTasks;
import com.belsanor.backup.util.PackageInfoUtils;
import com.belsanor.backup.util.UiUtils;

import java.util.ArrayList;

public class UpdateBackupTaskPackageListActivity extends ListActivity {
    /**
     * Loaded in onCreate. The activity finishes before any list setup when the id matches no task,
     * so the later handlers can rely on it.
     */
    private BackupTask backupTask;
    private ArrayAdapter adapter;

    /**
     * Mirrors whether every row is checked. It is recomputed after each change so the check-all
     * button knows which way to toggle.
     */
    private boolean allChecked = false;

    /**
     * enableOnActivate goes into the "checked" extra that onCreate reads; when it is false, every
     * row starts unchecked.
     */
    public static Intent createIntent(final Context context, final long taskId, final boolean enableOnActivate) {
        final Intent intent = new Intent(context, UpdateBackupTaskPackageListActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", taskId);
        intent.putExtra("checked", enableOnActivate);
        return intent;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_package);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        final long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
        backupTask = BackupTask.loadById(getContentResolver(), taskId);
        if (backupTask == null) {
            finish();
            return;
        }

        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final ArrayList apks = PackageInfoUtils.getUserInstalledPackages(this);
        adapter = new PackageListAdapter(this, this, apks);
        setListAdapter(adapter);

        final ListView packageList = getListView();
        final boolean enableOnActivate = intent.getBooleanExtra("checked", false);
        final AppInfo[] appInfos = backupTask.getAppInfos(getApplicationContext());
        // There are three cases: with the flag off every row is cleared; with the flag on and no
        // stored apps every row is checked; otherwise only rows whose package name matches a
        // stored app, ignoring case, are checked.
        if (!enableOnActivate) {
            for (int i = packageList.getCount() - 1; i >= 0; i--) {
                packageList.setItemChecked(i, false);
            }
        } else {
            if (appInfos.length == 0) {
                for (int i = packageList.getCount() - 1; i >= 0; i--) {
                    packageList.setItemChecked(i, true);
                }
            } else {
                // Each row is compared against every stored app, so 40 rows and 3 stored apps take
                // 120 comparisons. A row stays checked if any app matches it.
                for (int i = packageList.getCount() - 1; i >= 0; i--) {
                    final PackageInfo packageInfo = (PackageInfo) adapter.getItem(i);
                    for (final AppInfo appInfo : appInfos) {
                        if (appInfo.packageName.equalsIgnoreCase(packageInfo.packageName)) {
                            packageList.setItemChecked(i, true);
                        }
                    }
                }
            }
        }
        updateCheckAllState();
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        updateCheckAllState();
    }

    public void onHomeClick(final View view) {
        UiUtils.startMainActivity(this);
    }

    public void onCheckAllClick(final View view) {
        // Flips the flag before applying it, so a fully checked list is cleared and any partial
        // selection becomes fully checked.
        allChecked = !allChecked;
        final ListView packageList = getListView();
        for (int i = packageList.getCount() - 1; i >= 0; i--) {
            packageList.setItemChecked(i, allChecked);
        }
        updateCheckAllState();
    }

    public void onOkClick(final View view) {
        final Context context = getApplicationContext();
        final PackageInfo[] packages = getCheckedPackages();
        final ContentResolver resolver = context.getContentResolver();
        final PackageManager packageManager = context.getPackageManager();
        // Replace the task's stored package list with the current selection
        resolver.delete(BackupTasks.getPackagesUri(backupTask.taskId), null, null);
        for (final PackageInfo packageInfo : packages) {
            final AppInfo appInfo = new AppInfo(backupTask.taskId, packageInfo, packageManager);
            final ContentValues values = new ContentValues();
            // A rowId of 0 is stored as a null _id, so the provider assigns a new row id instead
            // of writing 0.
            values.put("_id", appInfo.rowId == 0 ? null : Long.valueOf(appInfo.rowId));
            values.put("task_id", Long.valueOf(appInfo.taskId));
            values.put("package_name", appInfo.packageName);
            values.put("filename", appInfo.filePath);
            values.put("display_name", appInfo.displayName);
            resolver.insert(ApplicationPackages.contentUri, values);
        }
        setResult(RESULT_OK);
        finish();
    }

    private void updateCheckAllState() {
        // Compares the checked count with the row count. An empty package list gives 0 == 0 and so
        // counts as all checked. Exactly one of the two title buttons is visible afterwards.
        allChecked = getCheckedPackages().length == adapter.getCount();
        findViewById(R.id.btn_title_check_all_on).setVisibility(allChecked ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_title_check_all_off).setVisibility(!allChecked ? View.VISIBLE : View.GONE);
    }

    private PackageInfo[] getCheckedPackages() {
        final ArrayList packages = new ArrayList();
        // The array can keep positions with a false value after rows are unchecked, so only true
        // entries are collected. Keys come back in ascending position order.
        final SparseBooleanArray items = getListView().getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i)) {
                packages.add(adapter.getItem(items.keyAt(i)));
            }
        }

        return (PackageInfo[]) packages.toArray(new PackageInfo[packages.size()]);
    }
}
