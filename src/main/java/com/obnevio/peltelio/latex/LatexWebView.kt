/*
 * Sets up a WebView subclass for formula content. Where the platform supports it, it raises the
 * renderer priority. It matches the editor background and turns on JavaScript, DOM storage, pinch
 * zoom and an 8 MB app cache in the app cache directory. The web settings are skipped in the
 * layout editor preview.
 */
package com.obnevio.peltelio.latex

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.ui.util.EnWebView
import com.evernote.util.AccountUtils
import com.obnevio.R
import logging3.Timber as Logger

@SuppressLint("SetJavaScriptEnabled")
class LatexWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EnWebView(context, attrs, defStyleAttr) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.let { if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "WebView version: ${it.versionName}") }
            // The second argument false means the important priority is not waived while the view
            // is hidden.
            setRendererPriorityPolicy(RENDERER_PRIORITY_IMPORTANT, false)
        }

        setBackgroundColor(resources.getColor(R.color.ce_background))
        isVerticalScrollBarEnabled = true
        setVerticalScrollbarOverlay(true)

        // The layout editor preview cannot apply these web settings, so only a running app
        // receives them.
        if (!isInEditMode) {
            // Enable remote debugging of web content
            if (AccountUtils.features().isEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            val settings = getSettings()
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            settings.displayZoomControls = false
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            // enable cache
            settings.setAppCacheMaxSize((8 * 1024 * 1024).toLong()) // 8 Mb cache
            settings.setAppCachePath(context.applicationContext.cacheDir.absolutePath)
            settings.setAppCacheEnabled(true)
            // mixed content in compatibility mode
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.allowFileAccess = true
        }
        webChromeClient = JavascriptConsoleClient()

        // A plain WebViewClient keeps link loads inside this view instead of handing them to
        // another app.
        webViewClient = WebViewClient()
    }

}
