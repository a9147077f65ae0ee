/*
 * Shows the backup run's state as one status-bar notification. Every show method builds a fresh
 * notification with its own icon and strings, and all of them post under id 1, so each call
 * replaces the last one and cancel removes whichever is showing. Running and progress notices
 * carry the ongoing flag, while cancelled, error and finished notices do not, so only those last
 * three can be swiped away. Each notice opens the task screen through a content intent that
 * carries the task's id.
 */
package com.belsanor.backup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.ui.BackupTaskExecuteActivity;

public final class BackupNotifier {
    private final Context context;
    private final NotificationManager notificationManager;

    public BackupNotifier(Context context)
    {
        this.context = context;
        // The manager is looked up once here, and cancel checks it for null before using it.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    final void showRunning(BackupTask backupTask) {
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_upload;
        // OR-ing keeps any flags the new notification already has and adds the ongoing flag, which
        // the builder step later copies onto the built notification.
        notification.flags = (Notification.FLAG_ONGOING_EVENT | notification.flags);
        notification.when = System.currentTimeMillis();
        String title = this.context.getString(R.string.backup_notification_running_title);
        String message = this.context.getString(R.string.backup_notification_running_message);
        notification = setLatestEventInfo(notification, title, message, createContentIntent(backupTask.taskId));
        this.notificationManager.notify(1, notification);
    }

    final void showProgress(BackupTask backupTask) {
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_upload;
        notification.flags = (Notification.FLAG_ONGOING_EVENT | notification.flags);
        notification.when = System.currentTimeMillis();
        String title = this.context.getString(R.string.backup_notification_progress_title);
        String message = this.context.getString(R.string.backup_notification_progress_message, Integer.valueOf(backupTask.getProgressPercent() / 100));
        notification = setLatestEventInfo(notification, title, message, createContentIntent(backupTask.taskId));
        this.notificationManager.notify(1, notification);
    }

    final void showCancelled(BackupTask backupTask)
    {
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_warning;
        notification.when = System.currentTimeMillis();
        String title = this.context.getString(R.string.backup_cancelled);
        // Title and message both use the same cancelled string.
        String message = this.context.getString(R.string.backup_cancelled);
        notification = setLatestEventInfo(notification, title, message, createContentIntent(backupTask.taskId));
        this.notificationManager.notify(1, notification);
    }

    final void showError(BackupTask backupTask, Exception e) {
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_warning;
        notification.when = System.currentTimeMillis();
        String title = this.context.getString(R.string.backup_notification_error_title);

        String errorMessage = e.getMessage();
        // An exception without a message leaves the body empty instead of formatting the error
        // template around nothing.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "";
        }
        else {
            errorMessage = this.context.getString(R.string.backup_notification_error_message, errorMessage);
        }

        notification = setLatestEventInfo(notification, title, errorMessage, createContentIntent(backupTask.taskId));
        this.notificationManager.notify(1, notification);
    }

    final void showFinished(BackupTask backupTask) {
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_upload_done;
        notification.when = System.currentTimeMillis();
        String title = this.context.getString(R.string.backup_notification_finished_title);
        String message = this.context.getString(R.string.backup_notification_finished_message);
        notification = setLatestEventInfo(notification, title, message, createContentIntent(backupTask.taskId));
        this.notificationManager.notify(1, notification);
    }

    /**
     * Removes the single id that every show method posts under, whatever state it currently shows.
     */
    public final void cancel() {
        if (this.notificationManager != null) {
            this.notificationManager.cancel(1);
        }
    }

    /**
     * Notification.setLatestEventInfo is gone from the SDK: the same texts and intent through
     * Notification.Builder, keeping the icon, time and flags set on the notification.
     */
    private Notification setLatestEventInfo(Notification notification, CharSequence title, CharSequence message, PendingIntent intent) {
        // The builder takes only the icon and time from the passed notification, and the texts and
        // intent from the arguments.
        Notification built = new Notification.Builder(this.context).setSmallIcon(notification.icon).setWhen(notification.when)
                .setContentTitle(title).setContentText(message).setContentIntent(intent).getNotification();
        built.flags |= notification.flags;
        return built;
    }

    /**
     * Request code is 0 for every task. Intents that differ only in the task id extra therefore
     * match the same PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces with this task's.
     */
    private PendingIntent createContentIntent(long id) {
        // NEW_TASK is added because the activity is launched from a notification, not from another
        // activity.
        Intent intent = new Intent(this.context, BackupTaskExecuteActivity.class);
        intent.putExtra("com.belsanor.backup.TASK_ID", id);
        return PendingIntent.getActivity(this.context, 0,
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
