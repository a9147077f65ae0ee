/*
 * Shows IconItem entries as rows with a title and an icon, reusing a recycled row when the list
 * offers one.
 */
package com.belsanor.backup.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.backup.R;

import java.util.List;

public class IconListAdapter extends ArrayAdapter {
   protected LayoutInflater inflater;
   private int layoutId;

   public IconListAdapter(Context context, List data) {
      super(context, R.layout.list_item_icon, data);
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Same layout as given to the superclass; getView inflates it itself instead of relying on
      // the default binding.
      this.layoutId = R.layout.list_item_icon;
   }

   /**
    * Items must be IconItem or the casts fail; the more button is made INVISIBLE rather than GONE,
    * so it still takes up its space in the row.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      if(convertView == null) {
         view = this.inflater.inflate(this.layoutId, parent, false);
      } else {
         view = convertView;
      }

      TextView text = (TextView)view.findViewById(R.id.text);
      ImageView icon = ((ImageView)view.findViewById(R.id.icon));
      view.findViewById(R.id.browse_item_more).setVisibility(View.INVISIBLE);
      text.setText(((IconItem)this.getItem(position)).getTitle());
      icon.setImageResource(((IconItem)this.getItem(position)).getIconRes());
      return view;
   }
}
