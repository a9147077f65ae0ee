/*
 * Requests a token on a background thread and hands it to the Box.net setting activity so that
 * authentication can start. runInBackground ignores its arguments because the token request takes
 * no ticket. onResult runs ProgressTask's result handling first and then calls startAuth on the
 * context it was given.
 */
package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;

import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;

import java.io.IOException;

final class BoxnetTokenTask extends ProgressTask {
    final UpdateBackupTaskBoxnetSettingActivity activity;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object runInBackground(final Object obj, final Object... args) {
        // Both obj and args are unused; each run makes one fresh token request.
        return fetchToken();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onResult(final Context context, final Object result) {
        final UpdateBackupTaskBoxnetSettingActivity activity = (UpdateBackupTaskBoxnetSettingActivity) context;
        String entity = (String) result;
        super.onResult(activity, entity);
        // The result goes to the current target, even when the token is null.
        activity.startAuth(entity);
    }

    public BoxnetTokenTask(final UpdateBackupTaskBoxnetSettingActivity a,
            final UpdateBackupTaskBoxnetSettingActivity target, DialogConfig config) {
        super(target, config);
        activity = a;
    }

    /**
     * Logs an IOException and returns null in its place, so a null token means the request failed.
     */
    private static String fetchToken() {
        String token = null;
        try {
            token = BoxnetApi.tokenRequest().execute();
        } catch (final IOException e) {
            Log.e("com.belsanor.backup", e.getMessage(), e);
        }
        return token;
    }
}
