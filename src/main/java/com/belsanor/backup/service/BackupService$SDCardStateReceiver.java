package com.belsanor.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the running backup when the SD card is removed, unmounted or ejected.
 */
public class BackupService$SDCardStateReceiver extends BroadcastReceiver {
	  final BackupService service;
	
	  protected BackupService$SDCardStateReceiver(final BackupService service) {
		  super();
		  this.service = service;
	  }
	
	  /**
	   * Unlike onDestroy, this waits for the cancellation instead of only requesting it.
	   */
	  @Override
	  public void onReceive(final Context context, final Intent intent) {
	    if (service.task != null) {
	      service.task.cancelAndWait();
	    }
	  }
	}
