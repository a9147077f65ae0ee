package com.belsanor.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the running backup when the SD card is removed, unmounted or ejected.
 */
public class SDCardStateReceiver extends BroadcastReceiver {
	  final BackupService service;
	
	  protected SDCardStateReceiver(final BackupService service) {
		  super();
		  this.service = service;
	  }
	
	  /**
	   * Like onDestroy, this only requests the cancellation: onReceive runs on the main thread, and
	   * the worker stops the service itself when it ends.
	   */
	  @Override
	  public void onReceive(final Context context, final Intent intent) {
	    if (service.task != null) {
	      service.task.cancel();
	    }
	  }
	}
