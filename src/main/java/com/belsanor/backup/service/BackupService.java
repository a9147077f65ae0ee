package com.belsanor.backup.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.provider.BackupTasks;

/**
 * Runs a backup task on a worker thread while holding a wake lock.
 */
public class BackupService extends Service implements Stoppable {
  private static final String TAG = BackupService.class.getSimpleName();
  BackupThread task;
  private SDCardStateReceiver sdCardReceiver;
  private int startId = -1; /* the startId of the last start request or
   -1 if there were none. */
  private PowerManager.WakeLock wakeLock;

  public static Intent createStartIntent(final Context context,
      final long taskId) {
    final Intent intent = new Intent(context, BackupService.class);
    intent.putExtra("com.belsanor.backup.ACTION", "start");
    intent.putExtra("com.belsanor.backup.TASK_ID", taskId);
    return intent;
  }

  public static Intent createStopIntent(final Context context) {
    final Intent intent = new Intent(context, BackupService.class);
    intent.putExtra("com.belsanor.backup.ACTION", "stop");
    return intent;
  }

  @Override
  public IBinder onBind(final Intent intent) {
    // no binding supported; use explicit START/STOP intents
    return null;
  }

  @Override
  public void onCreate() {
	  super.onCreate();

	  // listen for removal of sdcard - we will need to halt the task
	  sdCardReceiver = new SDCardStateReceiver(this);
	  final IntentFilter filter = new IntentFilter();
	  filter.addAction(Intent.ACTION_MEDIA_REMOVED);
	  filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	  filter.addAction(Intent.ACTION_MEDIA_EJECT);
	  filter.addDataScheme("file");
	  registerReceiver(sdCardReceiver, filter);
	
	  // hold a wake lock while backing up
	  
	  wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
	      .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	  // The lock is not reference counted, so the single release in onDestroy always frees it.
	  wakeLock.setReferenceCounted(false);
	  wakeLock.acquire();
  }

  @Override
  public void onDestroy() {
	  // stop the monitoring of sdcards
	  if (sdCardReceiver != null)
		  unregisterReceiver(sdCardReceiver);
	
	  // release the wake lock
	  wakeLock.release();
	
	  // cancel the running task
	  if ((task != null) && !task.isCancelled())
		  task.cancel();
	
	  super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags,
      final int startId) {
    // Keeps the newest id so that stopSelf(startId) does nothing if a later start request has
    // arrived.
    this.startId = startId;
    if (intent != null) {
      final String action = intent.getStringExtra("com.belsanor.backup.ACTION");
      if ("stop".equals(action)) {
        if (task == null) {
          // no active thread: mark an orphaned running task as failed
          final ContentResolver resolver = getContentResolver();
          final BackupTask runningTask = BackupTasks.findRunningTask(resolver);
          if (runningTask != null) {
            runningTask.setErrorStatus(resolver);
          }
          final BackupNotifier notifier = new BackupNotifier(this);
          notifier.cancel();
          stopSelf(this.startId);
        } else {
          // The service keeps running here and stops only through stop().
          task.cancel();
        }
      } else if ("start".equals(action)) {
        final long taskId = intent.getLongExtra("com.belsanor.backup.TASK_ID", 0L);
        // A start request while a thread exists is ignored, even for another task id, so at most
        // one backup runs.
        if (task == null) {
          final BackupJob backupTask = new com.belsanor.backup.service.BackupTask(this, taskId);
          task = new BackupThread(this, TAG, backupTask, this);
          task.start();
        }
      }
    }
    // After a kill, START_STICKY restarts the service with a null intent, which the null check
    // above ignores.
    return START_STICKY;
  }

  /**
   * Stoppable callback. Clearing task lets a later start request create a new thread.
   */
  @Override
  public final void stop() {
    task = null;
    stopSelf(startId);
  }
  
  }
