/*
 * Callback receiving the chosen DaysOfWeek when WeekdayPickerDialog's OK is pressed.
 */
package com.belsanor.backup.widget;

import com.belsanor.backup.data.DaysOfWeek;

public interface WeekdayPickerListener {
   void onWeekdaysPicked(DaysOfWeek days);
}
