/*
 * Quick-action handler for the bucket list's restore entry; it restores nothing itself and hands
 * off to confirmRestore.
 */
package com.belsanor.backup.ui;

import android.view.View;

import lib.quickaction.popup.QuickActionPopup;

/**
 * Popup action that dismisses the popup before asking the user to confirm a restore.
 */
final class BucketListRestoreClickListener implements View.OnClickListener {

    final BucketListActivity activity;
    /**
     * The popup that offered this action; the listener does nothing with it except dismiss it.
     */
    private final QuickActionPopup popup;

    BucketListRestoreClickListener(BucketListActivity activity,
            QuickActionPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
        activity.confirmRestore();
    }
}
