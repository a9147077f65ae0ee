/*
 * Lists the seven weekday names from Monday to Sunday with check marks taken from a DaysOfWeek
 * selection. WeekdayPickerDialog toggles days by list position and reads back the selection or its
 * integer mask for its listener and saved state.
 */
package com.belsanor.backup.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.belsanor.backup.data.DaysOfWeek;

import java.text.DateFormatSymbols;
import java.util.Calendar;

final class WeekdayAdapter extends ArrayAdapter {
   private boolean[] checked;
   private DaysOfWeek weekdays;
   final WeekdayPickerDialog dialog;

   public WeekdayAdapter(WeekdayPickerDialog dialog, Context context, int days) {
      super(context, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1);
      this.dialog = dialog;
      this.weekdays = new DaysOfWeek(days);
      // getView reads this array by list position, so its order must match the Monday-to-Sunday
      // order of the names added below.
      this.checked = this.weekdays.getDaysArray();
      // The names array is indexed by Calendar constants, so adding them one by one fixes the
      // display order whatever the locale's first day is.
      String[] dayNames = (new DateFormatSymbols()).getWeekdays();
      // Monday first, Sunday last
      super.add(dayNames[Calendar.MONDAY]);
      super.add(dayNames[Calendar.TUESDAY]);
      super.add(dayNames[Calendar.WEDNESDAY]);
      super.add(dayNames[Calendar.THURSDAY]);
      super.add(dayNames[Calendar.FRIDAY]);
      super.add(dayNames[Calendar.SATURDAY]);
      super.add(dayNames[Calendar.SUNDAY]);
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      CheckedTextView view =
          (CheckedTextView)super.getView(position, convertView, parent);
      view.setChecked(this.checked[position]);
      return view;
   }

   public final DaysOfWeek getSelection() {
      return this.weekdays;
   }

   public final int getSelectedMask() {
      return this.weekdays.getMask();
   }

   public final void setSelection(int days) {
      this.weekdays = new DaysOfWeek(days);
      this.checked = this.weekdays.getDaysArray();
   }

   public final void toggleDay(int position) {
      this.weekdays.toggleDay(position);
      // The check array is rebuilt and the list redrawn so the clicked row shows its new mark.
      this.checked = this.weekdays.getDaysArray();
      this.notifyDataSetChanged();
   }
}
