/*
 * Click listener that forwards presses on the SMB transport settings screen to onBrowseHostClick
 * on the activity it was built with. It adds no logic of its own.
 */
package com.belsanor.backup.ui;

import android.view.View;

final class TransportConfigSmbBrowseHostClickListener
    implements android.view.View.OnClickListener
{

    TransportConfigSmbBrowseHostClickListener(UpdateTransportConfigSmbSettingActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Passes the clicked view on unchanged, so the activity handler sees the real source.
     */
    @Override
    public final void onClick(View view)
    {
        activity.onBrowseHostClick(view);
    }

    final UpdateTransportConfigSmbSettingActivity activity;
}
