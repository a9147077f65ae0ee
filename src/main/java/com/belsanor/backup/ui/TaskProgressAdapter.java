/*
 * Turns each cursor row into a BackupItem and fills a reused list row with the entity type's name,
 * its record count, its size and a status indicator. The adapter starts with no cursor, so the
 * list stays empty until one is supplied, and its rows are inflated through the owning activity's
 * layout inflater.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.data.BackupItem;

final class TaskProgressAdapter extends CursorAdapter {
   final BackupTaskExecuteActivity activity;

   public TaskProgressAdapter(BackupTaskExecuteActivity activity, Context context) {
      super(context, null);
      this.activity = activity;
   }

   public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
      return this.activity.getLayoutInflater().inflate(R.layout.list_item_entity_type_progress, viewGroup, false);
   }

   public final void bindView(View view, Context context, Cursor cursor) {
      BackupItem item = new BackupItem(cursor);
      EntityType entityType = item.getEntityType();
      TextView titleView = (TextView)view.findViewById(android.R.id.text1);
      TextView countView = (TextView)view.findViewById(R.id.entity_count_records);
      TextView sizeView = (TextView)view.findViewById(R.id.entity_size);
      ProgressBar progressBar = (ProgressBar)view.findViewById(android.R.id.progress);
      ImageView iconView = (ImageView)view.findViewById(android.R.id.icon);
      titleView.setText(entityType.getDisplayName(context));
      titleView.setTextColor(Color.WHITE);
      // A count of -1 hides the count line, 0 uses a dedicated zero string, and any other value
      // picks a plural form, e.g. 3 gives the plural text formatted with 3.
      if(item.count == -1) {
         countView.setVisibility(View.GONE);
      } else if(item.count == 0) {
         countView.setVisibility(View.VISIBLE);
         countView.setText(R.string.entity_count_records_zero);
      } else {
         countView.setVisibility(View.VISIBLE);
         countView.setText(context.getResources().getQuantityString(R.plurals.entity_count_records, item.count, new Object[]{Integer.valueOf(item.count)}));
      }

      // A length of -1 puts the not-available text into the size string; any other value is turned
      // into a human-readable size by Formatter.
      if(item.length == -1L) {
         sizeView.setText(context.getString(R.string.entity_size, new Object[]{context.getString(R.string.not_available_acronym)}));
      } else {
         sizeView.setText(context.getString(R.string.entity_size, new Object[]{Formatter.formatFileSize(context, item.length)}));
      }

      // Both indicators are hidden first because rows are recycled; without this reset a reused
      // row would keep the progress bar or icon of the item it showed before.
      iconView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      // Status 1 or 3 shows the progress bar, 5 shows the icon, and every other status shows
      // neither.
      switch(item.status) {
      case 1:
      case 3:
         progressBar.setVisibility(View.VISIBLE);
         break;
      case 5:
         iconView.setVisibility(View.VISIBLE);
         break;
      default:
         break;
      }

   }
}
