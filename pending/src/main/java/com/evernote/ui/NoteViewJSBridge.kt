/*
 * Exposes a log method to the page's JavaScript that forwards each message to the fragment's debug
 * log.
 */
package com.evernote.ui

import android.webkit.JavascriptInterface
import com.evernote.ui.helper.WebViewBridgeBase

internal class NoteViewJSBridge
    (mFragment: NoteViewFragment) : WebViewBridgeBase() {
    /**
     * js logging
     */
    @JavascriptInterface
    fun log(`val`: String?) {
        NoteViewFragment.LOG.debug(`val`, null)
    }

}
