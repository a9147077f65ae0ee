package com.belsanor.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsanor.backup.service.BackupInitService;
import com.belsanor.backup.service.BackupService;

/**
 * Reschedules the backup alarms and stops any running backup.
 */
public class BackupInitReceiver extends BroadcastReceiver {

  /**
   * Both requests are handled asynchronously by their services. The stop intent also marks a
   * running task as failed when no backup thread exists.
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // schedule the backup alarms
    context.startService(new Intent(context, BackupInitService.class));
    // stop everything currently running
    context.startService(BackupService.createStopIntent(context));
  }
}
