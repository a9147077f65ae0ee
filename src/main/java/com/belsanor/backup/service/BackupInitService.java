/*
 * Each start only asks BackupTasks to schedule the backup alarms; IntentService makes that call on
 * a worker thread and stops itself afterwards.
 */
package com.belsanor.backup.service;

import android.app.IntentService;
import android.content.Intent;

import com.belsanor.backup.provider.BackupTasks;

/**
 * Schedules the alarms for automatic backups.
 */

public class BackupInitService extends IntentService {
	
  private static final String TAG = BackupInitService.class.getSimpleName();

  public BackupInitService() {
    super(TAG); // Required by IntentService()
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    BackupTasks.scheduleAlarm(this);
  }

}
