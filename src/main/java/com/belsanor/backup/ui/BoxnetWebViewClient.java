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
        activity.showRefreshProgress();
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // On every finished page the progress is hidden, then the session is asked for.
        activity.hideRefreshProgress();
        activity.runSessionTask();
    }
}
