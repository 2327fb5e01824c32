package com.evernote.engine.gnome;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view client of GnomeWebViewActivity: the page's links go to the activity, which handles
 * the purchase, logout and close links itself, and a failed page load shows the error view.
 */
class GnomeWebViewClient extends WebViewClient {

    private final GnomeWebViewActivity activity;

    GnomeWebViewClient(GnomeWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return activity.overrideUrlLoading(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Called for the main page only; errorCode is one of WebViewClient's ERROR_* values.
        activity.displayError(errorCode, description);
    }
}
