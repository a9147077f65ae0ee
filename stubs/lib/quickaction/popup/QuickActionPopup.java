// Replacement for an outside "QuickAction" popup library (served by no registry): a PopupWindow anchored on a view,
// showing its action items as a horizontal row of icon buttons. Only the members the app calls.
package lib.quickaction.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class QuickActionPopup {
    private final View anchor;
    private final PopupWindow window;
    private final LinearLayout row;

    public QuickActionPopup(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        this.row = new LinearLayout(anchor.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Sets up the window; called right after construction. */
    public void prepare() {
        window.setContentView(row);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xEE333333));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    /** Adds one icon button; a click calls the item's listener (the listener dismisses the popup itself). */
    public void addActionItem(QuickActionItem item) {
        ImageButton button = new ImageButton(anchor.getContext());
        button.setImageDrawable(item.icon);
        button.setOnClickListener(item.listener);
        row.addView(button);
    }

    public void show() {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
