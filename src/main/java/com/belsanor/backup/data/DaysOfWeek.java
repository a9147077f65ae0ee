/*
 * Stores a set of weekdays as a bit mask with bit 0 for Monday and bit 6 for Sunday. From it the
 * class derives display text, a boolean array, the number of days to the next selected day and
 * overlap checks. After construction only toggleDay and copyFrom change the mask, and getMask
 * returns the raw value BackupTask stores in alarm_daysofweek.
 */
package com.belsanor.backup.data;

import android.content.Context;

import com.belsanor.backup.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class DaysOfWeek {
    /**
     * Maps a bit index to the Calendar constant that indexes DateFormatSymbols weekday arrays; for
     * example, bit 2 gives Calendar.WEDNESDAY.
     */
    private static final int[] weekdayIndexes = new int[] { Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
    private int mask;

    public DaysOfWeek(int mask) {
        this.mask = mask;
    }

    public String getDaysText(final Context context) {
        StringBuilder result = new StringBuilder();
        if (mask == 0) {
            return context.getText(R.string.never).toString();
        } else if (mask == 0x7F) {
            return context.getText(R.string.every_day).toString();
        }
        int count = 0;
        // Counts the set bits; 0x7F above means all seven are set.
        for (int dayMask = mask; dayMask > 0; dayMask >>= 1) {
            if ((dayMask & 1) == 1) {
                ++count;
            }
        }
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        // Uses full names for a single day and short names when two or more are set.
        String[] dayList = (count > 1 ? dateFormatSymbols.getShortWeekdays()
                : dateFormatSymbols.getWeekdays());
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                result.append(dayList[weekdayIndexes[i]]);
                // count now holds the names still to print, so the separator goes between names
                // but not after the last.
                if (--count > 0) {
                    result.append(context.getText(R.string.day_concat));
                }
            }
        }
        return result.toString();
    }

    private boolean isDaySet(int i) {
        return ((mask & (1 << i)) > 0);
    }

    public void toggleDay(int i) {
        boolean value = !isDaySet(i);
        if (value) {
            mask |= (1 << i);
        } else {
            mask &= ~(1 << i);
        }
    }

    public void copyFrom(DaysOfWeek daysOfWeek) {
        mask = daysOfWeek.mask;
    }

    public int getMask() {
        return mask;
    }

    public boolean[] getDaysArray() {
        boolean[] result = new boolean[7];
        for (int i = 0; i < 7; i++) {
            result[i] = isDaySet(i);
        }
        return result;
    }

    public boolean isAnyDaySet() {
        return (mask != 0);
    }

    public int getNextDayIndex(Calendar c) {
        int calendarDay = c.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar's Sunday 1 to Saturday 7 into this class's Monday-first index: Monday
        // 2 gives 0, Sunday 1 gives 6, Saturday 7 gives 5.
        int currentDay = ((calendarDay + 5) % 7);
        if (mask == 0) {
            return -1;
        }
        // Returns how many days ahead the next set day is, with 0 meaning today. Example: on
        // Friday (index 4) with only Monday set, i=3 reaches index 0.
        for (int i = 0; i < 7; i++) {
            int day = (currentDay + i) % 7;
            if (isDaySet(day))
                return i;
        }
        // Reached only when the mask has bits set but none in 0 to 6.
        return 7;
    }

    public boolean intersects(int daysOfWeek) {
        int mask = this.mask;
        int bitMask = daysOfWeek;
        // Shifts both masks together until this one runs out, returning true at the first bit set
        // in both.
        while (mask > 0) {
            if (((mask & 1) == 1) && ((bitMask & 1) == 1)) {
                return true;
            }
            mask >>= 1;
            bitMask >>= 1;
        }
        return false;
    }
}
