/*
 * Opens the SD-card directory list screen for the adapter's task when an SD-card row's filter is
 * clicked. The result comes back to the entity list activity under request code 2.
 */
package com.belsanor.backup.ui;

import android.content.Intent;
import android.view.View;

final class EntitySdcardClickListener implements View.OnClickListener {
    final DataEntityAdapter adapter;

    EntitySdcardClickListener(final DataEntityAdapter target) {
        adapter = target;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = UpdateBackupTaskSdcardDirectoryListActivity
                .createIntent(adapter.activity.getApplicationContext(),
                        adapter.activity.task.taskId);
        adapter.activity.startActivityForResult(intent, 2);
    }
}
