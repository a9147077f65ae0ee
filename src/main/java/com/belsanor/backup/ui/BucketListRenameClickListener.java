/*
 * Quick-action handler for the bucket list's rename entry, holding the activity and the popup that
 * it dismisses.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup and then shows the rename dialog.
 */
final class BucketListRenameClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    /**
     * The popup that offered this action; the listener does nothing else with it.
     */
    private final QuickActionPopup popup;

    BucketListRenameClickListener(BucketListActivity activity,
            QuickActionPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
        activity.showRenameDialog();
    }
}
