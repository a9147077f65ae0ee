/*
 * Fetches the account for a ticket off the UI thread and hands the response to the Box.net setting
 * activity. runInBackground passes its arguments to fetchAccount, which reads the ticket from the
 * first element. The AuthResponse it returns, or null after an IOException, goes to onResult.
 * onResult runs ProgressTask's own result handling first and then calls onAccountRefreshed on the
 * context it was given.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;

import com.belsanor.backup.boxnet.api.AuthResponse;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

final class BoxnetAccountTask extends ProgressTask {
    final UpdateBackupTaskBoxnetSettingActivity activity;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object runInBackground(Object obj, Object... args) {
        // The cast succeeds only when the argument array itself is a String[]; any other array
        // type throws ClassCastException.
        return fetchAccount((String[]) args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onResult(Context context, Object result) {
        final UpdateBackupTaskBoxnetSettingActivity activity = (UpdateBackupTaskBoxnetSettingActivity) context;
        AuthResponse entity = (AuthResponse) result;
        super.onResult(activity, entity);
        // The result goes to the current target.
        activity.onAccountRefreshed(entity);
    }

    /**
     * target goes to ProgressTask together with the dialog settings, and a is stored in the
     * activity field.
     */
    public BoxnetAccountTask(final UpdateBackupTaskBoxnetSettingActivity a, final UpdateBackupTaskBoxnetSettingActivity target,
            DialogConfig config) {
        super(target, config);
        activity = a;
    }

    /**
     * Only params[0] is read, and an empty array throws ArrayIndexOutOfBoundsException. A failed
     * request is logged and returns null, so callers must expect a null response.
     */
    private static AuthResponse fetchAccount(String... params) {
        final String ticket = params[0];

        AuthResponse entity = null;
        try {
            entity = BoxnetApi.accountRequest(ticket).execute();
        } catch (IOException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }

        return entity;
    }
}
