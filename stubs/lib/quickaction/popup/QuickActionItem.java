// Replacement for an outside "QuickAction" popup library (served by no registry): one icon action of a QuickActionPopup.
package lib.quickaction.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

public class QuickActionItem {
    Drawable icon;
    View.OnClickListener listener;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
