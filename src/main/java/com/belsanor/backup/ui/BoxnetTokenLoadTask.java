package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;

import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

/**
 * Requests a Boxnet token in the background and passes it, or null on failure, to the activity.
 */
final class BoxnetTokenLoadTask extends ProgressTask
{

    public BoxnetTokenLoadTask(UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity, UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity1, DialogConfig dialogconfig)
    {
        super(updatetransportconfigboxnetsettingactivity1, dialogconfig);
        activity = updatetransportconfigboxnetsettingactivity;
    }

    /**
     * Takes no arguments. An I/O failure is logged and gives null, so the activity callback must
     * accept null.
     */
    private static String loadToken()
    {
        String s;
        try
        {
            s = BoxnetApi.tokenRequest().execute();
        }
        catch(IOException ioexception)
        {
            Log.e("com.belsanor.backup", ioexception.getMessage(), ioexception);
            s = null;
        }
        return s;
    }

    @Override
    protected final Object runInBackground(Object obj, Object aobj[])
    {
        return loadToken();
    }

    @Override
    protected final void onResult(Context context, Object obj)
    {
        UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity = (UpdateTransportConfigBoxnetSettingActivity)context;
        String s = (String)obj;
        // The base result handling runs before the activity callback.
        super.onResult(updatetransportconfigboxnetsettingactivity, s);
        UpdateTransportConfigBoxnetSettingActivity.onTicketLoaded(updatetransportconfigboxnetsettingactivity, s);
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
