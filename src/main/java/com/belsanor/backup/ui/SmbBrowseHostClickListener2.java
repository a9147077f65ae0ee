package com.belsanor.backup.ui;

import android.view.View;

final class SmbBrowseHostClickListener2
    implements android.view.View.OnClickListener
{

    SmbBrowseHostClickListener2(UpdateTransportConfigSmbSettingActivity updatetransportconfigsmbsettingactivity)
    {
        activity = updatetransportconfigsmbsettingactivity;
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
