/*
 * Built as a ProgressTask with the target activity and a DialogConfig; runInBackground calls
 * loadToken, and onResult hands the value to the static onTicketLoaded callback.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;

import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

/**
 * Requests a Boxnet ticket in the background and passes it, or null on failure, to the activity.
 */
final class BoxnetTokenLoadTask extends ProgressTask
{

    /**
     * Only target reaches the ProgressTask constructor; the separate activity argument is just
     * stored in a field.
     */
    public BoxnetTokenLoadTask(UpdateTransportConfigBoxnetSettingActivity activity, UpdateTransportConfigBoxnetSettingActivity target, DialogConfig config)
    {
        super(target, config);
        this.activity = activity;
    }

    private static String loadToken()
    {
        String ticket;
        try
        {
            ticket = BoxnetApi.tokenRequest().execute();
        }
        catch(IOException e)
        {
            // Only IOException is caught; the logged failure becomes a null ticket that
            // onTicketLoaded receives.
            Log.e("com.belsanor.backup", e.getMessage(), e);
            ticket = null;
        }
        return ticket;
    }

    @Override
    protected final Object runInBackground(Object obj, Object args[])
    {
        return loadToken();
    }

    @Override
    protected final void onResult(Context context, Object result)
    {
        // The context is cast to the Boxnet settings activity, so any other context type fails
        // here.
        UpdateTransportConfigBoxnetSettingActivity activity = (UpdateTransportConfigBoxnetSettingActivity)context;
        String ticket = (String)result;
        // The superclass result handling runs before the activity is notified.
        super.onResult(activity, ticket);
        UpdateTransportConfigBoxnetSettingActivity.onTicketLoaded(activity, ticket);
    }

    final UpdateTransportConfigBoxnetSettingActivity activity;
}
