/*
 * Weekday picker callback that copies the picked days into the activity's schedule and then
 * refreshes its summaries, so the screen shows the new days.
 */
package com.belsanor.backup.ui;

import com.belsanor.backup.data.DaysOfWeek;
import com.belsanor.backup.widget.WeekdayPickerListener;

final class TimeChangeListener implements WeekdayPickerListener {
    final UpdateBackupTaskTimeActivity activity;

    @Override
    public final void onWeekdaysPicked(DaysOfWeek daysOfWeek) {
        this.activity.schedule.copyFrom(daysOfWeek);
        this.activity.refreshSummaries();
    }

    TimeChangeListener(UpdateBackupTaskTimeActivity activity) {
        this.activity = activity;
    }
}
