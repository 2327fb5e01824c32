/*
 * Configures the web view that hosts the template gallery page. All constructors delegate to the
 * three-argument one, which does the setup. On API 26 and above it logs the WebView package
 * version and raises renderer priority. It then enables JavaScript and pinch zoom with hidden zoom
 * buttons, except in layout-editor preview, and installs a console-logging chrome client.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.ui.util.EnWebView
import logging3.Timber as Logger

@SuppressLint("SetJavaScriptEnabled")
class TemplateGalleryWebView : EnWebView {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (Build.VERSION.SDK_INT >= 26) {
            val webViewPackage = WebView.getCurrentWebViewPackage()
            if (webViewPackage != null) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "WebView version: " + webViewPackage.versionName)
                }
            }
            // Passing false keeps the raised priority even while the view is not visible.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }

        setBackgroundColor(Color.WHITE)
        setVerticalScrollBarEnabled(true)
        // isInEditMode is true only in the layout editor preview, where these settings are
        // skipped.
        if (!isInEditMode) {
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
        }

        webChromeClient = JavascriptConsoleClient()
        // A plain WebViewClient keeps link navigation inside this view.
        webViewClient = WebViewClient()
    }
}
