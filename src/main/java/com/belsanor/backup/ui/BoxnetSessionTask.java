/*
 * Fetches the session for a ticket on a background thread and delivers the AuthResponse to the
 * Box.net setting activity. fetchSession reads the ticket from the first argument and returns null
 * when the request throws an IOException. onPostRun runs WeakAsyncTask's own handling and then
 * passes the possibly null response to onAccountLoaded on the object it receives.
 */
package com.belsanor.backup.ui;

import android.util.Log;

import com.belsanor.backup.boxnet.api.AuthResponse;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.WeakAsyncTask;

import java.io.IOException;

final class BoxnetSessionTask extends WeakAsyncTask {
    final UpdateBackupTaskBoxnetSettingActivity activity;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object runInBackground(Object obj, Object... args) {
        // Works only when the varargs array is a String[]; otherwise the cast throws
        // ClassCastException.
        return fetchSession((String[]) args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostRun(Object obj, Object result) {
        final UpdateBackupTaskBoxnetSettingActivity activity = (UpdateBackupTaskBoxnetSettingActivity) obj;
        AuthResponse entity = (AuthResponse) result;
        super.onPostRun(activity, entity);
        // The result goes to the current target.
        activity.onAccountLoaded(entity);
    }

    /**
     * Only target reaches WeakAsyncTask; a is kept in the activity field.
     */
    public BoxnetSessionTask(final UpdateBackupTaskBoxnetSettingActivity a, final UpdateBackupTaskBoxnetSettingActivity target) {
        super(target);
        activity = a;
    }

    /**
     * Reads only params[0], so an empty array throws. An IOException is logged and turned into a
     * null result instead of being propagated.
     */
    private static AuthResponse fetchSession(String... params) {
        final String ticket = params[0];

        AuthResponse entity = null;
        try {
            entity = BoxnetApi.sessionRequest(ticket).execute();
        } catch (IOException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }

        return entity;
    }
}
