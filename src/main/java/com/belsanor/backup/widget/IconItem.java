/*
 * Immutable holder of a list entry's title, icon resource id and description; IconListAdapter
 * reads the title and icon through the two getters.
 */
package com.belsanor.backup.widget;

public class IconItem {
   private final int iconRes;
   private final String name;
   private final String description;

   public IconItem(String name, int iconRes, String description) {
      this.iconRes = iconRes;
      this.name = name;
      this.description = description;
   }

   public final String getTitle() {
      return this.name;
   }

   public final int getIconRes() {
      return this.iconRes;
   }
}
