package com.belsanor.backup.ui;

import android.util.Log;

import com.belsanor.backup.boxnet.api.AuthResponse;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.WeakAsyncTask;

import java.io.IOException;

/**
 * Fetches the auth token for a Box.net ticket and passes the possibly null response to the activity.
 */
final class BoxnetSessionLoadTask extends WeakAsyncTask
{

    /**
     * The result goes to the current target of the weak base (the second activity, or the one attached since).
     */
    public BoxnetSessionLoadTask(UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity, UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity1)
    {
        super(updatetransportconfigboxnetsettingactivity1);
        activity = updatetransportconfigboxnetsettingactivity;
    }

    /**
     * Only as[0] is read. An I/O failure is logged and returns null.
     */
    private static AuthResponse fetchSession(String as[])
    {
        AuthResponse authresponse;
        String s;
        s = as[0];
        authresponse = null;
        try
        {
            authresponse = BoxnetApi.sessionRequest(s).execute();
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
        return fetchSession((String[])aobj);
    }

    @Override
    protected final void onPostRun(Object obj, Object obj1)
    {
        UpdateTransportConfigBoxnetSettingActivity updatetransportconfigboxnetsettingactivity = (UpdateTransportConfigBoxnetSettingActivity)obj;
        AuthResponse authresponse = (AuthResponse)obj1;
        // The base post-run step runs before the activity callback.
        super.onPostRun(updatetransportconfigboxnetsettingactivity, authresponse);
        UpdateTransportConfigBoxnetSettingActivity.onAuthorized(updatetransportconfigboxnetsettingactivity, authresponse);
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
