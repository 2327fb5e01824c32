/*
 * WebView client for the QR code page that records whether the current load failed. onPageStarted
 * clears that flag and hides the failure layout, and both error callbacks set it. When a page
 * finishes, the client either shows the failure layout or starts polling the QR code status
 * through wxApiHelper. A poll result ends the activity with code 4001 and the token in the
 * AUTHTOKEN extra, while a poll failure ends it with code 4002.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WechatQrcodeWebViewClient extends WebViewClient {
    final WechatQrcodeActivity activity;
    /**
     * Because it is reset at each page start, an error affects only the load in which it happened.
     */
    private boolean loadFailed;

    WechatQrcodeWebViewClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    /**
     * Every navigation is loaded in this same WebView instead of being handed to another app.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadFailed) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        } else {
            activity.wxApiHelper.pollQrcodeStatus(new WechatQrcodeActivity.WechatQrcodeCallback() {
                @Override
                public void onResult(String authToken) {
                    Intent intent = new Intent();
                    intent.putExtra("AUTHTOKEN", authToken);
                    activity.setResult(4001, intent);
                    activity.finish();
                }

                @Override
                public void onFailed() {
                    activity.setResult(4002);
                    activity.finish();
                }
            });
        }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFailed = false;
        WechatQrcodeActivity.setFailLayoutVisible(activity, false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        loadFailed = true;
        // onReceivedHttpError sets the flag without this step, so after an HTTP error the layout
        // appears only once onPageFinished runs.
        if (activity.qrcodeFailLayout != null) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }

    @Override public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        loadFailed = true;
    }
}
