/*
 * When any dialog button is pressed, starts a view intent for the stored URI from the About
 * activity, letting the system pick an app to show it.
 */
package com.belsanor.backup.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UriOpenClickListener
        implements android.content.DialogInterface.OnClickListener {

    final AboutActivity activity;
    private final Uri uri;

    UriOpenClickListener(AboutActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
