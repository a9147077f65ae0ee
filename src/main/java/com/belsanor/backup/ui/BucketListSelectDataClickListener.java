/*
 * Quick-action handler for the bucket list's select-data entry, holding the activity and the popup
 * that it closes on every click.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup and then starts data selection for the bucket list.
 */
final class BucketListSelectDataClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    /**
     * The popup that offered this action; the listener does nothing with it except dismiss it.
     */
    private final QuickActionPopup popup;

    BucketListSelectDataClickListener(BucketListActivity activity,
            QuickActionPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
        activity.selectData();
    }
}
