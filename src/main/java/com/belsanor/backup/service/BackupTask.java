/*
 * Runs one stored backup task on the calling thread. It loads the task row, marks it started and
 * measures its size. It then writes each enabled item into a per-type folder under a new
 * time-named remote folder, saves a report there and a local result record, and finally prunes old
 * backup folders. Each progress value is set on the loaded task object, written to its provider
 * row and shown through the notifier. The cancel signal is polled between stages, and a cancelled
 * run marks the row as errored and shows the cancelled notice. Exceptions are logged, stored as an
 * error status and shown to the user.
 */
package com.belsanor.backup.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.RemoteFile;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.contacts.BackupResult;
import com.belsanor.backup.contacts.BaseEntity;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupItem;
import com.belsanor.backup.provider.BackupTasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class BackupTask implements BackupJob {

	private static final String LOG_TAG = BackupTask.class.getSimpleName();

	// Name pattern of the remote folder created for each backup run
	private static final char[] DATE_PATTERN = { 'y', 'y', 'y', 'y', '.',
			'M', 'M', '.', 'd', 'd', '-', 'k', '_', 'm', 'm', '_', 's', 's' };

	private final long taskId;
	public final Context context;
	private final ContentResolver resolver;
	private final BackupNotifier notifier;

	/**
	 * The notifier created here is shared by the run itself and by its progress reporter.
	 */
	BackupTask(Context context, long taskId) {
		this.context = context;
		this.taskId = taskId;
		this.resolver = context.getContentResolver();
		this.notifier = new BackupNotifier(context);
	}

	@Override
	public final void execute(CancelSignal cancelSignal) {
		// The alarm is rescheduled before anything else, so it is set even when the task is
		// missing or disabled and the method returns at once.
		BackupTasks.scheduleAlarm(this.context);
		StorageBackend storageBackend = null;
		com.belsanor.backup.data.BackupTask backupTask = com.belsanor.backup.data.BackupTask
				.loadById(this.resolver, this.taskId);
		if ((backupTask == null) || (!backupTask.enabled)) {
			return;
		}

		ProgressReporter reporter = new ProgressReporter(this.notifier,
				this.resolver, cancelSignal);
		reporter.setBackup(backupTask);
		try {
			// The folder name has one-second resolution. It becomes the run's remote root and is
			// recorded as progressPath.
			String path = DateFormat.format(new String(DATE_PATTERN),
					new Date()).toString();

			backupTask.stopped = false;

			// A task with no count set gets 2, which is saved below and used as the keep count
			// when pruning.
			if (backupTask.backupCounter == 0) {
				backupTask.backupCounter = 2;
			}
			// The state and status are reset to their starting codes and the byte counters to
			// zero, so the row does not show the previous run's values.
			backupTask.progressState = 101;
			backupTask.progressStatus = 200;
			backupTask.progressLength = 0;
			backupTask.progressDone = 0;
			backupTask.progressPath = path;

			ContentValues startValues = new ContentValues();
			startValues.put(
					"is_stopped",
					Integer.valueOf(backupTask.stopped ? 1
							: 0));
			startValues.put("backup_counter",
					Integer.valueOf(backupTask.backupCounter));
			startValues.put("progress_state",
					Integer.valueOf(backupTask.progressState));
			startValues.put("progress_status",
					Integer.valueOf(backupTask.progressStatus));
			startValues.put("progress_length",
					Long.valueOf(backupTask.progressLength));
			startValues.put("progress_done",
					Long.valueOf(backupTask.progressDone));
			startValues.put("progress_path", backupTask.progressPath);
			
			// The reset goes to the row before any remote work, so the row shows the run as
			// started even if connecting later fails.
			this.resolver
					.update(backupTask.getUri(), startValues, null,
							null);

			this.notifier.showRunning(backupTask);

			// The size is measured before connecting, so a cancel during sizing returns with
			// storageBackend still null and no connection opened.
			backupTask.loadSize(this.context, reporter);

			if (cancelSignal.isCancelled()) {
				backupTask.setErrorStatus(this.resolver);
				this.notifier.showCancelled(backupTask);
				return;
			}

			// From here on storageBackend is non-null, so the finally block disconnects it.
			storageBackend = backupTask.transportInfo.createStorageBackend();
			storageBackend.connect();
			storageBackend.createDirectory(backupTask.progressPath);
			BackupItem[] backupItems = backupTask
					.getEnabledEntities(this.resolver);
			for (BackupItem backupItem : backupItems) {
				// A cancel breaks the loop, and the check after the loop then marks the row as
				// errored.
				if (cancelSignal.isCancelled())
					break;

				// The item is marked in progress before its type check, so an item skipped for a
				// null type keeps that mark.
				backupItem.markInProgress(this.resolver);
				EntityType entityType = backupItem
						.getEntityType();
				// An item with a null type is skipped, and the later items still run.
				if (entityType == null) {
					continue;
				}

				BaseEntity entity = backupItem
						.createEntity(this.context);

				backupTask.progressStatus = 201;
				backupTask.progressEntityType = entityType
						.name();

				ContentValues writingValues = new ContentValues();
				writingValues.put("progress_status",
						Integer.valueOf(backupTask.progressStatus));
				writingValues.put("progress_entity_type",
						backupTask.progressEntityType);
				this.resolver.update(backupTask.getUri(),
						writingValues, null, null);

				// Each entity type gets its own subfolder. After the entity writes its data, the
				// backend enters the run folder path again, so the next type's folder is made next
				// to this one.
				storageBackend.makeDirectory(entityType.name());
				storageBackend.changeDirectory(entityType.name());

				// The reporter resets its byte counters for this item before the entity starts
				// reporting through it.
				reporter.setCurrentItem(backupItem);
				entity.backup(storageBackend,
						backupTask.compressed,
						backupTask.password, reporter);
				storageBackend.enterDirectory(backupTask.progressPath);
			}

			if (cancelSignal.isCancelled()) {
				backupTask.setErrorStatus(this.resolver);
				this.notifier.showCancelled(backupTask);
				return;
			}

			backupTask.progressState = 102;
			ContentValues finalizingValues = new ContentValues();
			finalizingValues.put("progress_state",
					Integer.valueOf(backupTask.progressState));
			this.resolver.update(backupTask.getUri(), finalizingValues, null,
					null);

			BackupInfo backupInfo = backupTask.createReport(
					this.context, reporter);
			if (cancelSignal.isCancelled()) {
				backupTask.setErrorStatus(this.resolver);
				this.notifier.showCancelled(backupTask);
				return;
			}

			storageBackend.enterDirectory(backupTask.progressPath);
			// The report is saved inside the run folder, and pruning later loads it back from each
			// folder to read the folder's date.
			backupInfo.save(storageBackend);

			BackupResult backupResult = new BackupResult(
					backupInfo);
			backupResult.location = storageBackend
					.getDisplayName();
			backupResult.type = storageBackend.getType()
					.name();
			// The recorded size is the task's progressLength, not a count taken from the backend.
			backupResult.size = backupTask.progressLength;
			backupResult.save(this.context);

			// Pruning errors are logged and swallowed, so a failed cleanup still lets the run end
			// as finished.
			if (backupTask.backupCounter > 0) {
				backupTask.progressState = 104;
				ContentValues removingValues = new ContentValues();
				removingValues.put("progress_state",
						Integer.valueOf(backupTask.progressState));
				this.resolver.update(backupTask.getUri(),
						removingValues, null, null);
				try {
					pruneOldBackups(backupTask, storageBackend,
							cancelSignal);
				} catch (Exception removeException) {
					Log.e(LOG_TAG, "Problem while removing BucketMeta",
							removeException);
				}
			}

			backupTask.progressState = 106;
			ContentValues finishedStateValues = new ContentValues();
			finishedStateValues.put("progress_state",
					Integer.valueOf(backupTask.progressState));
			this.resolver.update(backupTask.getUri(), finishedStateValues, null,
					null);

			backupTask.progressStatus = 400;
			ContentValues finishedStatusValues = new ContentValues();
			finishedStatusValues.put("progress_status",
					Integer.valueOf(backupTask.progressStatus));
			this.resolver.update(backupTask.getUri(), finishedStatusValues, null,
					null);

			this.notifier.showFinished(backupTask);
			return;
		} catch (Exception exception) {
			Log.e(LOG_TAG, "Problem while backuping", exception);

			backupTask.progressStatus = 300;

			String errorMessage = exception.getMessage();
			if (TextUtils.isEmpty(errorMessage)) {
				backupTask.progressStatusMessage = "";
			} else {
				// Messages over 70 characters are cut; a 100-character message keeps its first 70
				// characters plus "...". Only the stored row message is shortened, because
				// showError receives the full exception.
				if (errorMessage.length() > 70) {
					errorMessage = errorMessage.substring(0, 70) + "...";
				}
				backupTask.progressStatusMessage = this.context.getString(
						R.string.backup_notification_error_message,
						errorMessage);
			}
			ContentValues errValues = new ContentValues();
			errValues.put("progress_status",
					Integer.valueOf(backupTask.progressStatus));
			errValues.put("progress_status_message",
					backupTask.progressStatusMessage);
			this.context.getContentResolver().update(backupTask.getUri(),
					errValues, null, null);

			this.notifier.showError(backupTask, exception);
		} finally {
			// Disconnect failures are ignored, so they cannot replace the outcome already
			// recorded.
			if (storageBackend != null) {
				try {
					storageBackend.disconnect();
				} catch (IOException e) {
				}
			}
		}
	}

	// Deletes the oldest backup folders beyond the configured backup count
	private void pruneOldBackups(com.belsanor.backup.data.BackupTask backupTask,
			StorageBackend storageBackend, CancelSignal cancelSignal)
			throws IOException {
		// keepCount is positive here because the caller only prunes when the counter is above 0.
		int keepCount = backupTask.backupCounter;
		storageBackend.ensureLogin();
		ArrayList<RemoteFile> remoteFiles = storageBackend.listFiles();
		// A null listing becomes an IOException, which the caller logs.
		if (remoteFiles == null) {
			throw new IOException();
		}
		ArrayList<RemoteFile> backupDirs = new ArrayList<RemoteFile>();

		for (RemoteFile remoteFile : remoteFiles) {

			// Only visible subfolders count as backups; the dot entries, plain files and hidden
			// entries are skipped.
			if (("..".equals(remoteFile.getName()))
					|| (".".equals(remoteFile.getName()))
					|| (!remoteFile.isDirectory())
					|| (remoteFile.isHidden())) {
				continue;
			}
			backupDirs.add(remoteFile);
		}
		// Per-folder reports are loaded only when there are more folders than the keep count.
		if (backupDirs.size() > keepCount) {
			ArrayList<BackupInfo> backupInfos = new ArrayList<BackupInfo>();

			for (RemoteFile remoteFile : backupDirs) {
				// A cancel during pruning marks the row as errored and shows the cancelled notice
				// before returning.
				if (cancelSignal.isCancelled()) {
					backupTask.setErrorStatus(this.resolver);
					this.notifier.showCancelled(backupTask);
					return;
				}
				storageBackend.ensureLogin();
				storageBackend.changeDirectory(remoteFile.getName());
				BackupInfo backupInfo = new BackupInfo();
				try {
					backupInfo.load(storageBackend);
				} catch (Exception e) {
					// A folder whose report cannot be loaded is left out of the sort, so it is
					// never deleted.
					continue;
				}
				backupInfo.setDir(remoteFile.getName());
				backupInfos.add(backupInfo);
			}

			int i = backupInfos.size();
			if (i > keepCount) {
				// Sorting by date puts the oldest first, so the first (size minus keepCount)
				// entries are deleted; for example, 5 reports with a keep count of 2 delete the 3
				// oldest.
				Collections.sort(backupInfos, new BackupDateComparator());
				i -= keepCount;
				for (int j = 0; j < i; j++) {

					if (cancelSignal.isCancelled()) {
						backupTask.setErrorStatus(this.resolver);
						this.notifier.showCancelled(backupTask);
						return;
					}
					BackupInfo oldBackup = backupInfos.get(j);
					storageBackend.ensureLogin();
					// A failed delete stops pruning with an IOException, and folders already
					// deleted stay deleted.
					if (!(storageBackend
							.deleteDirectory(oldBackup.getDir()))) {
						throw new IOException();
					}
				}
			}
		}
	}
}
