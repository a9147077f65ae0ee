/*
 * Lets the user pick weekdays from a list and reports the resulting DaysOfWeek to a
 * WeekdayPickerListener on OK. Clicking a row toggles that day in the adapter, which holds the
 * whole selection; the dialog saves and restores it as an integer mask.
 */
package com.belsanor.backup.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belsanor.backup.R;

public final class WeekdayPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
   private final WeekdayAdapter adapter;
   private final WeekdayPickerListener listener;

   public WeekdayPickerDialog(Context context, WeekdayPickerListener listener, int days) {
      super(context);
      this.listener = listener;
      this.adapter = new WeekdayAdapter(this, context, days);
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_weekdays, null);
      ListView daysList = (ListView)view.findViewById(android.R.id.list);
      daysList.setAdapter(this.adapter);
      daysList.setOnItemClickListener(this);
      this.setView(view);
      this.setIcon(0);
      this.setTitle(context.getText(R.string.backup_days));
      this.setButton(BUTTON_POSITIVE, context.getText(R.string.btn_ok), this);
      this.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener)null);
   }

   /**
    * Cancel has no listener, so only OK reaches here; toggles made before Cancel stay in the
    * adapter.
    */
   public final void onClick(DialogInterface dialogInterface, int which) {
      if(this.listener != null && which == BUTTON_POSITIVE) {
         this.listener.onWeekdaysPicked(this.adapter.getSelection());
      }

   }

   public final void onItemClick(AdapterView adapter, View view, int pos, long itemId) {
      // The row position is passed unchanged as the day index, matching the adapter's Monday-first
      // order.
      this.adapter.toggleDay(pos);
   }

   public final Bundle onSaveInstanceState() {
      Bundle bundle = super.onSaveInstanceState();
      // Only the mask is saved; it is enough to rebuild the adapter's check array on restore.
      bundle.putInt("WeekdayPicker.value", this.adapter.getSelectedMask());
      return bundle;
   }

   public final void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // getInt yields 0 when the key is absent.
      int value = bundle.getInt("WeekdayPicker.value");
      this.adapter.setSelection(value);
   }
}
