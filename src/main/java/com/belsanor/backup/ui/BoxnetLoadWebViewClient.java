/*
 * Ties a WebView's page loads to the Box.net settings activity. When a page starts, the refresh
 * indicator shows. When it finishes, the indicator hides and the activity then tries to read the
 * auth token.
 */
package com.belsanor.backup.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BoxnetLoadWebViewClient extends WebViewClient
{

    BoxnetLoadWebViewClient(UpdateTransportConfigBoxnetSettingActivity activity)
    {
        this.activity = activity;
    }

    /**
     * When a page finishes loading, two activity callbacks run in this fixed order.
     */
    @Override
    public final void onPageFinished(WebView webview, String s)
    {
        UpdateTransportConfigBoxnetSettingActivity.hideRefreshProgress(activity);
        UpdateTransportConfigBoxnetSettingActivity.loadAuthToken(activity);
    }

    /**
     * Runs at the start of each page load, before that page's finish callback.
     */
    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        UpdateTransportConfigBoxnetSettingActivity.showRefreshProgress(activity);
    }

    /**
     * Set once at construction; every callback goes to this activity.
     */
    final UpdateTransportConfigBoxnetSettingActivity activity;
}
