/*
 * Intended for views that should take focus from a touch.
 */
package com.belsanor.backup.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the touched view focus on press and release.
 */
final class FocusOnTouchListener implements View.OnTouchListener {
    final UpdateBackupTaskBoxnetSettingActivity activity;

    FocusOnTouchListener(final UpdateBackupTaskBoxnetSettingActivity target) {
        activity = target;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        // Only press and release are handled; move, cancel and other actions pass through
        // untouched.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            break;
        }
        // Returning false leaves the event unconsumed, so the view still runs its normal touch and
        // click handling.
        return false;
    }
}
