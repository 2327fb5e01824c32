/*
 * JavaScript bridge for a mind map page that passes its dependencies to CeJavascriptBridge, with
 * null as the last argument, and adds one method that page script can call.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.client.Account2;

public class MindmapJsInterface extends CeJavascriptBridge {

    public MindmapJsInterface(CeEditor jsExecutor, CeJavascriptEventParser eventBus, Handler handler, CeWebView webView, ClipboardHandler clipboardHandler, Activity activity, Account2 account, PlayServicesChecker playServicesChecker) {
        super(jsExecutor, eventBus, handler, webView, clipboardHandler, activity, account, playServicesChecker, null);
    }

    @JavascriptInterface
    public void onMindmapViewLoaded() {
        // Called from page JavaScript once the mind map view has loaded; it passes its own name
        // and three false flags to loadCe.
        loadCe("onMindmapViewLoaded", false, false, false);
    }

}
