package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;

import com.belsanor.backup.boxnet.api.AuthResponse;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

/**
 * Fetches the account info for a Box.net auth token in the background and hands the result, which may be null,
 * to the activity.
 */
final class BoxnetAccountLoadTask extends ProgressTask
{

    /**
     * The result goes to the current target (the second activity, or the one attached since).
     */
    public BoxnetAccountLoadTask(UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity, UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity1, DialogConfig dialogconfig)
    {
        super(updatetransportconfigboxnetsettingactivity1, dialogconfig);
        activity = updatetransportconfigboxnetsettingactivity;
    }

    /**
     * Only as[0] is read, so an empty array throws. An I/O error is logged and yields null.
     */
    private static AuthResponse fetchAccount(String as[])
    {
        AuthResponse authresponse;
        String s;
        s = as[0];
        authresponse = null;
        try
        {
            authresponse = BoxnetApi.accountRequest(s).execute();
        }
        catch(IOException ioexception)
        {
            Log.e("com.belsanor.backup", ioexception.getMessage(), ioexception);
        }
        return authresponse;
    }

    @Override
    protected final Object runInBackground(Object obj, Object aobj[])
    {
        return fetchAccount((String[])aobj);
    }

    @Override
    protected final void onResult(Context context, Object obj)
    {
        UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity = (UpdateTransportConfigBoxnetSettingActivity)context;
        AuthResponse authresponse = (AuthResponse)obj;
        // The base result handling runs before the activity sees the response.
        super.onResult(updatetransportconfigboxnetsettingactivity, authresponse);
        UpdateTransportConfigBoxnetSettingActivity.onAccountInfoLoaded(updatetransportconfigboxnetsettingactivity, authresponse);
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
