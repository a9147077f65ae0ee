/*
 * Fills the info bar each time its sliding drawer opens, setting the description and the
 * open-state heading from string resource ids fixed at construction. UiUtils.setInfoBar installs
 * it next to InfoBarCloseListener, which puts the closed heading back.
 */
package com.belsanor.backup.util;

import android.app.Activity;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belsanor.backup.R;

final class InfoBarOpenListener implements SlidingDrawer.OnDrawerOpenListener {

    private final Activity activity;
    private final int descriptionRes;
    private final int titleRes;

    /**
     * The description id comes before the title id here, the reverse of their order in
     * UiUtils.setInfoBar.
     */
    InfoBarOpenListener(final Activity activity, final int description, final int title) {
        this.activity = activity;
        descriptionRes = description;
        titleRes = title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDrawerOpened() {
        TextView desc = (TextView) activity.findViewById(R.id.info_bar_text_description);
        desc.setText(descriptionRes);
        TextView head = (TextView) activity.findViewById(R.id.info_bar_text_title);
        head.setText(titleRes);
    }
}
