/*
 * Runs a Box.net account request away from the UI callbacks and delivers the response to the
 * settings activity. runInBackground casts the task arguments to a String array and calls
 * fetchAccount. The response, or null after a logged I/O error, goes to onResult. onResult first
 * lets the ProgressTask base handle it and then calls the activity's onAccountInfoLoaded, so that
 * callback must accept null.
 */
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
    public BoxnetAccountLoadTask(UpdateTransportConfigBoxnetSettingActivity activity, UpdateTransportConfigBoxnetSettingActivity target, DialogConfig config)
    {
        super(target, config);
        this.activity = activity;
    }

    /**
     * Only params[0] is read, so an empty array throws. An I/O error is logged and yields null.
     */
    private static AuthResponse fetchAccount(String params[])
    {
        AuthResponse response;
        String token;
        token = params[0];
        response = null;
        try
        {
            response = BoxnetApi.accountRequest(token).execute();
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
        // The arguments are cast to String[] and only the first is used, as the auth token.
        return fetchAccount((String[])args);
    }

    @Override
    protected final void onResult(Context context, Object result)
    {
        // The context is cast to the settings activity; the response is null whenever fetchAccount
        // caught an IOException.
        UpdateTransportConfigBoxnetSettingActivity activity = (UpdateTransportConfigBoxnetSettingActivity)context;
        AuthResponse response = (AuthResponse)result;
        // The base result handling runs before the activity sees the response.
        super.onResult(activity, response);
        UpdateTransportConfigBoxnetSettingActivity.onAccountInfoLoaded(activity, response);
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
