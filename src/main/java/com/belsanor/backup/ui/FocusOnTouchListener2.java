package com.belsanor.backup.ui;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener2
    implements android.view.View.OnTouchListener
{

    FocusOnTouchListener2(UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity)
    {
        activity = updatetransportconfigboxnetsettingactivity;
    }

    /**
     * Gives the touched view focus on press and release. Returning false lets the view still
     * handle the touch itself.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        switch(motionevent.getAction())
        {
        default:
            break;

        // ACTION_DOWN and ACTION_UP
        case 0:
        case 1:
            // Only asks for focus when the view does not already hold it.
            if(!view.hasFocus())
                view.requestFocus();
            break;
        }
        return false;
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
