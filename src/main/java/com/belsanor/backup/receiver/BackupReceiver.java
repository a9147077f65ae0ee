/*
 * Turns an alarm broadcast into a start request for the backup service, passing along the task id
 * carried by the broadcast.
 */
package com.belsanor.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsanor.backup.service.BackupService;

/**
 * Starts the BackupService for a scheduled backup task.
 */
public class BackupReceiver extends BroadcastReceiver {
	private static final String TAG = BackupReceiver.class.getSimpleName();

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // A broadcast without the task id extra yields 0, which is still passed on as the task id.
    final long id = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0L);
    context.startService(BackupService.createStartIntent(context, id));
  }
}
