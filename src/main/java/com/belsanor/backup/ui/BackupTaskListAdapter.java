/*
 * Binds each row of a backup-task cursor to a list row: every row is wrapped in a BackupTask whose
 * fields fill the icon, the title, the schedule line and the progress bar. The optional more
 * button gets a new listener on every bind, holding the row's task and this adapter, and the
 * owning activity is reached through that adapter.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.data.BackupTask;
import com.belsanor.backup.util.UiUtils;

final class BackupTaskListAdapter extends CursorAdapter {
    final BackupTaskListActivity activity;
    public BackupTaskListAdapter(BackupTaskListActivity activity, Context context) {
        // Passing a null cursor leaves the list empty until a cursor is swapped in.
        super(context, null);
        this.activity = activity;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return activity.getLayoutInflater().inflate(R.layout.list_item_backup_tasks, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        BackupTask task = new BackupTask(cursor);

        final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        final TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        final ProgressBar progress = (ProgressBar) view.findViewById(android.R.id.progress);
        final ImageView moreButon = (ImageView) view.findViewById(R.id.backup_task_more);

        //Show the progress bar only while the task is running
        progress.setVisibility(task.isRunning() ? View.VISIBLE : View.INVISIBLE);
        iconView.setImageResource(task.transportInfo.icon);
        // A row layout without the more button is bound without a listener.
        if (null != moreButon) {
            moreButon.setOnClickListener(new BackupTaskMoreClickListener(this, task));
        }
        text1.setText(UiUtils.orUntitled(context, task.displayName));
        // text2 is cleared first, then shows the formatted alarm time and days when at least one
        // day is set, and otherwise shows the plain days text.
        text2.setText("");
        if (task.daysOfWeek.isAnyDaySet()) {
            text2.setText(UiUtils.formatDate(context, task.alarmHour, task.alarmMinutes, task.daysOfWeek));
        } else {
            text2.setText(task.daysOfWeek.getDaysText(context));
        }
    }
}
