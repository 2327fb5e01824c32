/*
 * Receives the outcome of reading the web view's version as a result-or-error pair. On error it
 * only logs the failure; otherwise it adds the user agent and Chromium version to diagnostic
 * report metadata, sends both as tracker events and logs the version.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.DiagnosticReport;

class WebViewVersionLogger implements io.reactivex.functions.BiConsumer
{
    /**
     * User agent given at construction, reported alongside the version.
     */
    final String userAgent;

    WebViewVersionLogger(CeWebView webView, String ua)
    {
        userAgent = ua;
    }


    @Override
    public void accept(Object versionResult, Object error) throws Exception
    {
        WebViewVersion webViewVersion = (WebViewVersion) versionResult;
        Throwable throwable = (Throwable) error;
        // A non-null error wins, and nothing is recorded in the report or tracker in that case.
        if (throwable != null) {
            CeWebView.LOG.error("Couldn't read webview version", throwable);
        } else {
            String version = webViewVersion.getVersion();
            DiagnosticReport.addMetadata("WebView UA", userAgent);
            DiagnosticReport.addMetadata("Chromium version", version);
            Tracker.trackEvent("internal_android_ce", "userAgent", userAgent, 0L);
            Tracker.trackEvent("internal_android_ce", "chromiumVersion", version, 0L);
            CeWebView.LOG.info("Chromium WebView v" + version, null);
        }
    }
}
