/*
 * Finds the next time a daily hour:minute schedule falls on an allowed weekday, measured from now
 * in the default time zone.
 */
package com.belsanor.backup.util;

import com.belsanor.backup.data.DaysOfWeek;

import java.util.Calendar;

public final class CalendarHelper {

    public static Calendar nextOccurrence(int hour, int minute, DaysOfWeek daysOfWeek) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        // A time equal to the current minute counts as passed, so at 14:30 a request for 14:30
        // starts from tomorrow.
        if ((hour < nowHour) || (hour == nowHour && minute <= nowMinute)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // DaysOfWeek supplies how many further days reach an enabled weekday; zero or less keeps
        // the date already set.
        int addDays = daysOfWeek.getNextDayIndex(calendar);
        if (addDays > 0) {
            calendar.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return calendar;
    }
}
