package com.belsanor.backup.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards page-load events from the web view to the Box.net setting activity.
 */
final class BoxnetWebViewClient extends WebViewClient {
    final UpdateBackupTaskBoxnetSettingActivity activity;

    BoxnetWebViewClient(final UpdateBackupTaskBoxnetSettingActivity target) {
        activity = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // Runs once for each page start.
        UpdateBackupTaskBoxnetSettingActivity.access$400(activity);
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // On every finished page, access$500 runs before access$000.
        UpdateBackupTaskBoxnetSettingActivity.access$500(activity);
        UpdateBackupTaskBoxnetSettingActivity.access$000(activity);
    }
}
