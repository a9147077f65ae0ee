/*
 * Click handler for a directory row's more icon that keeps that row's FileEntry and opens the
 * activity's quick actions for it, anchored to the clicked view.
 */
package com.belsanor.backup.ui;

import android.view.View;

import com.belsanor.backup.data.FileEntry;

final class EntryMoreClickListener implements View.OnClickListener {
    private final FileEntry entry;
    final SdcardDirectoryAdapter adapter;

    @Override
    public final void onClick(View view) {
        UpdateBackupTaskSdcardDirectoryListActivity.showQuickActions(this.adapter.activity, view, this.entry);
    }

    EntryMoreClickListener(SdcardDirectoryAdapter adapter, FileEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }
}
