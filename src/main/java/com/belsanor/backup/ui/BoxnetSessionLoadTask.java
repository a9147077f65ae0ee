/*
 * Exchanges a Box.net ticket for a session response away from the UI callbacks and reports it to
 * the settings activity. runInBackground passes the String arguments to fetchSession. Its
 * response, or null after a logged I/O error, comes back through onPostRun. That method runs the
 * WeakAsyncTask base step and then calls onAuthorized, which therefore has to handle a null
 * response.
 */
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
    public BoxnetSessionLoadTask(UpdateTransportConfigBoxnetSettingActivity activity, UpdateTransportConfigBoxnetSettingActivity target)
    {
        super(target);
        this.activity = activity;
    }

    /**
     * Only params[0] is read. An I/O failure is logged and returns null.
     */
    private static AuthResponse fetchSession(String params[])
    {
        AuthResponse response;
        String ticket;
        ticket = params[0];
        response = null;
        try
        {
            response = BoxnetApi.sessionRequest(ticket).execute();
        }
        catch(IOException e)
        {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }
        return response;
    }

    @Override
    protected final Object runInBackground(Object obj, Object args[])
    {
        // The arguments are cast to String[] and only the first is used, as the ticket.
        return fetchSession((String[])args);
    }

    @Override
    protected final void onPostRun(Object obj, Object result)
    {
        // obj is cast to the settings activity and result to the response returned by
        // fetchSession, which may be null.
        UpdateTransportConfigBoxnetSettingActivity activity = (UpdateTransportConfigBoxnetSettingActivity)obj;
        AuthResponse response = (AuthResponse)result;
        // The base post-run step runs before the activity callback.
        super.onPostRun(activity, response);
        UpdateTransportConfigBoxnetSettingActivity.onAuthorized(activity, response);
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
