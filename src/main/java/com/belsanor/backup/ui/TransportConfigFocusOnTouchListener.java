/*
 * Touch listener for views on the UpdateTransportConfigBoxnetSettingActivity screen. It moves
 * input focus to a view as soon as a finger goes down or lifts, and leaves the touch itself to the
 * view's normal handling.
 */
package com.belsanor.backup.ui;

import android.view.MotionEvent;
import android.view.View;

final class TransportConfigFocusOnTouchListener
    implements android.view.View.OnTouchListener
{

    TransportConfigFocusOnTouchListener(UpdateTransportConfigBoxnetSettingActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Gives the touched view focus on press and release. Returning false lets the view still
     * handle the touch itself.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        switch(event.getAction())
        {
        // Moves, cancels and all other actions leave focus as it is.
        default:
            break;

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            // Only asks for focus when the view does not already hold it.
            if(!view.hasFocus())
                view.requestFocus();
            break;
        }
        return false;
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
