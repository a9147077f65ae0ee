/*
 * Shows the SD card directories selected for a backup task, together with the task's maximum file
 * size filter. onCreate loads the task by id, binds the size views and starts an asynchronous
 * directory query whose cursor arrives in onCursorLoaded. Tapping a row or the add button launches
 * a folder picker. Its result is saved as a directory row, and the count label is refreshed. The
 * static helpers take the activity explicitly and act on its package-visible fields; for example,
 * showQuickActions sets selectedDirectory before a delete needs it.
 */
package com.belsanor.backup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.data.FileEntry;
import com.belsanor.backup.provider.SdcardDirectoryTable;
import com.belsanor.backup.util.ContentQueryHandler;
import com.belsanor.backup.util.CursorListener;
import com.belsanor.backup.util.FileUtils;
import com.belsanor.backup.util.UiUtils;

import lib.quickaction.popup.QuickActionItem;
import lib.quickaction.popup.QuickActionPopup;

public class UpdateBackupTaskSdcardDirectoryListActivity extends ListActivity implements CursorListener {
    BackupTask backupTask;
    /**
     * Set by showQuickActions and read by deleteSelectedDirectory. It stays null until a quick
     * action popup has been opened.
     */
    FileEntry selectedDirectory;
    private SdcardDirectoryAdapter directoryAdapter;

    // Selectable maximum file sizes in bytes, in the order of entity_sdcard_max_filesize_values
    static final int[] FILE_SIZE_LIMITS = {
            300 * 1024 * 1024,
            500 * 1024 * 1024,
            1000 * 1024 * 1024};

    /**
     * Index into FILE_SIZE_LIMITS and the matching title array. 300 MB (314572800 bytes) is index
     * 0, and 1000 MB (1048576000 bytes, still below the int maximum) is index 2.
     */
    int selectedSizeIndex = 0;
    private TextView fileSizeText;
    private CheckBox fileSizeCheckBox;
    private ContentQueryHandler cursorQuery;

    public static Intent createIntent(final Context context, final long taskId) {
        final Intent intent = new Intent(context, UpdateBackupTaskSdcardDirectoryListActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", taskId);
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
        setContentView(R.layout.activity_backup_sdcard_directories);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0);
        // A zero or unknown id yields no task, and the activity finishes before any view is bound.
        backupTask = BackupTask.loadById(getContentResolver(), taskId);

        if (backupTask == null) {
            finish();
            return;
        } else {
            fileSizeText = (TextView) findViewById(R.id.fileSizeText);
            fileSizeCheckBox = (CheckBox) findViewById(R.id.fileSizeCheckBox);
            fileSizeCheckBox.setOnClickListener(new SdcardCheckListener(this));

            // Must run after both size views are found, because updateFileSizeView writes to them.
            updateFileSizeView();

            directoryAdapter = new SdcardDirectoryAdapter(this, this);
            setListAdapter(directoryAdapter);

            cursorQuery = new ContentQueryHandler(getContentResolver(), this);
            // The query runs asynchronously, so the adapter has no cursor until onCursorLoaded
            // replaces it.
            cursorQuery.query(SdcardDirectoryTable.getDirectoryUri(backupTask.taskId));
        }
    }

    @Override
    public final void onCursorLoaded(final Cursor cursor) {
        // Hands the cursor's lifecycle to the activity.
        // changeCursor closes the old cursor, so it is no longer managed (nor requeried)
        stopManagingCursor(directoryAdapter.getCursor());
        startManagingCursor(cursor);
        directoryAdapter.changeCursor(cursor);

        // The label is driven by the loaded row count here, but by the task's stored file infos
        // after adds and deletes.
        showSelectedCount(directoryAdapter.getCount());
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Opens the picker at the tapped entry's relative path, so the chosen folder comes back
        // through onActivityResult just like a newly added one.
        final FileEntry fileEntry = directoryAdapter.getEntryAt(position);
        openFolderPicker(fileEntry.relativePath);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog resultDialog;

        switch (id) {

            // Dialog id 1 asks the user to confirm deleting a directory. Cancel only dismisses it;
            // OK is handled by SdcardDialogClickListener.
            case 1: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.dialog_delete_confirmation);
                builder.setMessage(R.string.directory_delete_confirmation_message);
                builder.setCancelable(true);
                builder.setNegativeButton(getText(android.R.string.cancel), null);
                builder.setPositiveButton(android.R.string.ok, new SdcardDialogClickListener(this));

                resultDialog = builder.create();
                break;
            }
            default: {
                resultDialog = super.onCreateDialog(id);
            }
        }

        return resultDialog;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any request code is accepted; only the result code and the returned config matter.
        if (resultCode == RESULT_OK) {
            final AbstractConfig config = (AbstractConfig) data.getParcelableExtra("com.belsanor.backup.CONFIG");
            // Stored relative by saveDirectory, matching openFolderPicker, which resolves it against "external".
            final String directory = config.getDirectory();
            SdcardDirectoryTable.saveDirectory(getContentResolver(), backupTask.taskId, directory);
            // Recounts from the task's stored file infos rather than from the adapter's cursor.
            showSelectedCount(backupTask.getFileInfos(this).length);
        }
    }

    public void onHomeClick(final View view) {
        UiUtils.startMainActivity(this);
    }

    public void onAddClick(final View view) {
        // Starts the picker with an empty relative path instead of a row's path.
        openFolderPicker("");
    }

    public void onOkClick(final View view) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Offers the size titles as a single choice, preselecting selectedSizeIndex. The choice, OK
     * and cancel listeners each receive the activity to act on.
     */
    static void showFileSizeDialog(final UpdateBackupTaskSdcardDirectoryListActivity activity) {
        final String[] titles = activity.getResources().getStringArray(R.array.entity_sdcard_max_filesize_values);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.entity_sdcard_filter_filesize_title));
        builder.setSingleChoiceItems(titles, activity.selectedSizeIndex, new SdcardDirectoryChoiceListener(activity));
        builder.setPositiveButton(android.R.string.ok, new SdcardDirectoryConfirmListener(activity));
        builder.setNegativeButton(android.R.string.cancel, new SdcardDirectoryResetListener(activity));
        builder.show();
    }

    static void showQuickActions(final UpdateBackupTaskSdcardDirectoryListActivity activity, final View view, final FileEntry entry) {
        // Stored before the popup appears, so the delete action, which goes through the
        // confirmation dialog, knows which entry to remove.
        activity.selectedDirectory = entry;
        final QuickActionPopup popup = new QuickActionPopup(view);
        popup.prepare();
        final QuickActionItem viewItem = new QuickActionItem();
        viewItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_view));
        viewItem.setOnClickListener(new DismissAndApplyListener(activity, popup));
        popup.addActionItem(viewItem);
        final QuickActionItem deleteItem = new QuickActionItem();
        deleteItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_quick_action_delete));
        deleteItem.setOnClickListener(new DismissAndShowDialogListener(activity, popup));
        popup.addActionItem(deleteItem);
        popup.show();
    }

    static void startFolderPicker(final UpdateBackupTaskSdcardDirectoryListActivity activity, final String directory) {
        activity.openFolderPicker(directory);
    }

    private void openFolderPicker(final String directory) {
        final SdcardConfig config = new SdcardConfig();
        // The relative path is turned into a full path under "external" before the picker opens.
        // onActivityResult stores the picked path relative again.
        config.setDirectory(FileUtils.resolveStoragePath("external", directory));
        final Intent intent = BucketListBackupActivity.createSdcardIntent(this, config);
        startActivityForResult(intent, 0);
    }

    /**
     * Deletes the row behind the entry chosen in showQuickActions, then recounts from the task's
     * stored file infos.
     */
    static void deleteSelectedDirectory(final UpdateBackupTaskSdcardDirectoryListActivity activity) {
        activity.getContentResolver().delete(activity.selectedDirectory.getUri(), null, null);
        activity.showSelectedCount(activity.backupTask.getFileInfos(activity).length);
    }

    private void showSelectedCount(final int count) {
        // With zero directories, the label shows the entity_sdcard_selected_all string. Otherwise
        // a plural form is chosen by the count, which is also passed as the format argument.
        if (count == 0) {
            ((TextView) findViewById(R.id.selectedFolders)).setText(R.string.entity_sdcard_selected_all);
        } else {
            ((TextView) findViewById(R.id.selectedFolders)).setText(getResources().getQuantityString(R.plurals.entity_sdcard_info, count, count));
        }
    }

    public final void updateFileSizeView() {
        final long maxFileSize = backupTask.maxFileSize;
        final String[] titles = getResources().getStringArray(R.array.entity_sdcard_max_filesize_values);
        // Finds the limit equal to the task's maxFileSize; for example, 524288000 bytes matches
        // index 1. If nothing matches, the previous index is kept, which starts at 0.
        for (int i = 0; i < FILE_SIZE_LIMITS.length; i++) {
            if (FILE_SIZE_LIMITS[i] == maxFileSize) {
                selectedSizeIndex = i;
                break;
            }
        }
        // Zero shows the unlimited text, and any other value shows the title at the current index.
        // The checkbox is ticked only for positive sizes.
        if (maxFileSize == 0) {
            fileSizeText.setText(R.string.entity_sdcard_filter_filesize_unlimited);
        } else {
            fileSizeText.setText(titles[selectedSizeIndex]);
        }
        fileSizeCheckBox.setChecked(maxFileSize > 0);
    }
}
