/*
 * Image view with a checkable flag that adds the platform's checked state to its drawable state,
 * so state-list drawables can show checked and unchecked looks. Changing the flag triggers a
 * drawable-state refresh, which calls back into onCreateDrawableState to rebuild the state array.
 */
package com.belsanor.backup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable {
   private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
   private boolean checked;

   public CheckedImageView(Context context) {
      super(context);
   }

   public CheckedImageView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   public CheckedImageView(Context context, AttributeSet attributeSet, int defStyle) {
      super(context, attributeSet, defStyle);
   }

   /**
    * Refreshing only on a real change avoids rebuilding the drawable state when the value stays
    * the same.
    */
   public void setChecked(boolean checked) {
      if(this.checked != checked) {
         this.checked = checked;
         super.refreshDrawableState();
      }

   }

   public boolean isChecked() {
      return this.checked;
   }

   public void toggle() {
      this.setChecked(!this.checked);
   }

   public int[] onCreateDrawableState(int extraSpace) {
      // One extra slot for the checked state
      int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      if(this.isChecked()) {
         // Without the extra slot requested above, the merge would have no free position to write
         // the checked state into.
         mergeDrawableStates(drawableState, CHECKED_STATE_SET);
      }

      return drawableState;
   }

   public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
      boolean handled = super.dispatchPopulateAccessibilityEvent(accessibilityEvent);
      // The checked flag is filled in only when the superclass did not already handle the event.
      if(!handled) {
         accessibilityEvent.setChecked(this.checked);
      }

      return handled;
   }
}
