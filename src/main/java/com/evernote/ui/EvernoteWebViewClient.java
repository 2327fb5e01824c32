/*
 * WebView client base class that logs and reports the death of a renderer process, splitting it
 * into a crash case and a memory-reclaim case. Subclasses may override either handler.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.Evernote;
import com.evernote.util.CrashReporter;

import logging2.Logger2;

public class EvernoteWebViewClient extends WebViewClient {
    protected static final Logger2 LOG = Logger2.forClass(EvernoteWebViewClient.class);

    /**
     * Crash case: logs and reports an exception naming the user agent and the subclass, then
     * returns false, which under the WebView contract lets the app process be terminated.
     */
    protected boolean handleRenderCrash() {
        LOG.error("The WebView rendering process crashed!. " + getClass().getName(), null);
        CrashReporter.reportException(new Exception("WebView " + CrashReporter.getUserAgent(Evernote.getAppContext()) + " Render CRASHED: " + getClass().getName()));
        return false;
    }

    /**
     * Reclaim case: reports the same way but returns true, telling WebView the app has handled the
     * loss and can keep running.
     */
    protected boolean handleRenderGone() {
        LOG.error("System killed the WebView rendering process to reclaim memory. " + getClass().getName(), null);
        CrashReporter.reportException(new Exception("WebView " + CrashReporter.getUserAgent(Evernote.getAppContext()) + " Render GONE: " + getClass().getName()));
        return true;
    }

    @Override
    @TargetApi(26)
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // didCrash false means the system killed the renderer rather than the renderer crashing.
        if (!renderProcessGoneDetail.didCrash()) {
            return handleRenderGone();
        }
        return handleRenderCrash();
    }
}
