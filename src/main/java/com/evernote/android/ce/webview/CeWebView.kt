/*
 * A WebView subclass for the editor. Its init block sets renderer priority, a theme background,
 * storage, JavaScript and zoom settings, and logs console output through ConsoleLogChromeClient.
 * It also installs a WebViewClient that answers requests under three URL prefixes with files from
 * the assets folder. Click handling goes through a GestureDetector: setOnClickListener builds the
 * detector, and onTouchEvent feeds each touch to it before the normal WebView handling.
 */
package com.evernote.android.ce.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obnevio.R
import app.ext.getThemeColor
import logging3.Timber as Logger

@SuppressLint("SetJavaScriptEnabled")
class CeWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = DEFAULT_FLAGS
) : WebView(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_FLAGS = 0
    }

    private var gestureDetector: GestureDetector? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The method exists only from API 26, hence the check. The false argument keeps the
            // important priority even while the view is not visible.
            setRendererPriorityPolicy(RENDERER_PRIORITY_IMPORTANT, false)
        }

        // Any exception from the theme lookup is swallowed, leaving the default background.
        runCatching {
            setBackgroundColor(context.getThemeColor(R.attr.bgPrimary))
        }

        isVerticalScrollBarEnabled = true

        settings?.apply {
            domStorageEnabled = true
            databaseEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // isInEditMode is true only in layout preview, where JavaScript and zoom setup are
        // skipped.
        if (!isInEditMode) {
            settings?.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
            }
        }

        webChromeClient = ConsoleLogChromeClient()

        // Serves local editor resources from the "ce/uno/" assets folder
        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                if (request != null) {
                    val url = request.url.toString()
                    val path = when {
                        url.startsWith("file:///android_asset/") -> {
                            url.removePrefix("file:///android_asset/")
                        }
                        url.startsWith("https://notes.example/access_ce_local/") -> {
                            url.removePrefix("https://notes.example/access_ce_local/")
                        }
                        url.startsWith("https://local.notes.example/access_ce_local/") -> {
                            url.removePrefix("https://local.notes.example/access_ce_local/")
                        }
                        else -> null
                    }
                    // A URL that is exactly one of the prefixes leaves nothing after it and is not
                    // intercepted.
                    if (path != null && path.isNotEmpty()) {
                        runCatching {
                            // The MIME type comes from the URL's extension. If the extension is
                            // null, the block yields null and the request falls through. Any
                            // exception, such as a missing asset, is logged and also falls through
                            // to super.
                            MimeTypeMap.getFileExtensionFromUrl(url)?.let {
                                val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
                                val localAssetFilePath = "ce/uno/$path"
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "load local asset resource at path: $localAssetFilePath")
                                }
                                val stream = this@CeWebView.context.assets.open(localAssetFilePath)
                                WebResourceResponse(type, Charsets.UTF_8.name(), stream)
                            }
                        }.onFailure { www ->
                            www.printStackTrace()
                            Logger.log(Log.ERROR, null, www, null)
                        }.getOrNull()?.apply { return this }
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }
        }

        isFocusable = true
        isFocusableInTouchMode = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This parses as (detector result ?: false) || super. super.onTouchEvent is skipped only
        // when the detector reports the event handled, and it is always used when no click
        // listener was set.
        return gestureDetector?.onTouchEvent(event) ?: false || super.onTouchEvent(event)
    }

    /**
     * The listener is not registered with View. A click is delivered only as a single tap up from
     * the detector. Each call replaces the detector. With long press disabled, a touch held in
     * place still counts as a tap.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        gestureDetector = GestureDetector(context, GestureClickListener(listener, this)).apply {
            setIsLongpressEnabled(false)
        }
    }
}
