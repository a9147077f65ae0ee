/*
 * Restores the info bar heading to the closed-state title whenever the sliding drawer closes,
 * looking the TextView up in the activity on each call. UiUtils.setInfoBar installs it alongside
 * InfoBarOpenListener.
 */
package com.belsanor.backup.util;

import android.app.Activity;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belsanor.backup.R;

final class InfoBarCloseListener implements SlidingDrawer.OnDrawerCloseListener {

    private final Activity activity;
    private final int titleRes;

    InfoBarCloseListener(final Activity activity, final int title) {
        this.activity = activity;
        titleRes = title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDrawerClosed() {
        TextView head = (TextView) activity.findViewById(R.id.info_bar_text_title);
        head.setText(titleRes);
    }
}
