/*
 * Hosts the web page that draws the node graph and connects it to a native listener. Construction
 * injects dependencies. onFinishInflate then finds and configures the web view and registers a
 * GraphJavaScriptBridge under the JavaScript name noteEditor. loadContent loads the page chosen by
 * mEditor, so setBidiEditor must be called before it to take effect. Events raised by the page
 * come back through the bridge's lambda and are routed by type to graphEventInterface; release
 * clears that listener and releases the web view.
 */
package com.obnevio.jalnolix.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import com.evernote.android.ce.EditorController
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.ui.util.EnWebView
import com.evernote.util.AccountUtils
import com.obnevio.R
import app.component.ComponentResolver
import logging3.Timber as Logger

class GraphComposer : LinearLayout {
    lateinit var javaScriptBridge: GraphJavaScriptBridge
    var graphEventInterface: GraphEventListener? = null
    lateinit var mWebView: EnWebView
    lateinit var mEditorManager: EditorController
    @SuppressLint("HandlerLeak")
    private val handler = Handler()
    /**
     * Decides the page: loadContent passes it to the editor controller or loads its fileUrl
     * directly.
     */
    var mEditor: EditorMode = EditorMode.NODE_GRAPH

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        // Throws if context is null; the resolved component fills this view's injected members.
        ComponentResolver.getFromContext(context!!, GraphComposerComponent::class.java).inject(this)
    }

    fun setEventListener(e: GraphEventListener?) {
        this.graphEventInterface = e
    }

    fun setBidiEditor(isBidi: Boolean) {
        mEditor = if (isBidi) EditorMode.NODE_BIDI else EditorMode.NODE_GRAPH
    }

    /**
     * Needs onFinishInflate to have set mWebView. With the feature flag on, the editor controller
     * loads the mode into the web view; otherwise the mode's URL is loaded as is.
     */
    fun loadContent() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "GraphComposer_url: ${mEditor.fileUrl}")
        }

        if (AccountUtils.features().isEnabled()) {
            mEditorManager.loadEditor(mEditor, mWebView)
        } else {
            mWebView.loadUrl(mEditor.fileUrl)
        }
    }

    fun release() {
        // Events that still arrive from the page after this reach a null listener and are dropped
        // by the safe calls.
        graphEventInterface = null
        mWebView.release()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFinishInflate() {
        super.onFinishInflate()

        // A failure at any step is only logged, so fields assigned after that step stay unset and
        // later uses of them throw.
        try {
            mWebView = findViewById(R.id.graph_view)

            mWebView.isVerticalScrollBarEnabled = false
            mWebView.isHorizontalScrollBarEnabled = false

            // setRendererPriorityPolicy exists only from API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                setRenderPriority()
            }
            mWebView.setBackgroundColor(mWebView.resources.getColor(R.color.ce_background))
            mWebView.setVerticalScrollbarOverlay(true)

            // Settings are skipped in layout-editor previews, where isInEditMode is true.
            if (!isInEditMode) {
                if (AccountUtils.features().isEnabled()) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }

                val webSettings = mWebView.settings
                webSettings.javaScriptEnabled = true
                webSettings.builtInZoomControls = true
                webSettings.displayZoomControls = false
                webSettings.domStorageEnabled = true
                webSettings.databaseEnabled = true
                // 1024 * 8192 = 8,388,608 bytes, an 8 MiB app cache kept under the application's
                // cache directory.
                webSettings.setAppCacheMaxSize(1024L * 8192)

                val path = context.applicationContext.cacheDir.absolutePath
                webSettings.setAppCachePath(path)

                webSettings.setAppCacheEnabled(true)
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                webSettings.allowFileAccess = true
            }

            mWebView.webChromeClient = JavascriptConsoleClient()
            mWebView.webViewClient = GraphWebViewClient()

            // The lambda runs on whichever thread calls the bridge's handleJavascriptEvent, which
            // is the WebView's bridge thread, not through handler, so listener methods are not
            // called on the main thread.
            javaScriptBridge = GraphJavaScriptBridge(handler, mWebView) {
                when (it) {
                    is NodeGraphReady -> { graphEventInterface?.onNodeGraphReady(it) }
                    is ShowAddBiDiLink -> { graphEventInterface?.onShowAddBiDiLink(it) }
                    is ShowLinkInfo -> { graphEventInterface?.onShowLinkInfo(it) }
                    is OpenLink -> { graphEventInterface?.onOpenLink(it) }
                    is GAtrackAnalytics -> { graphEventInterface?.onAnalytics(it) }
                    else -> {
                        if (Logger.isLoggable(Log.WARN, null)) {
                            Logger.log(Log.WARN, null, null, "GraphComposer_need register with new nodeGraphEvent")
                        }
                    }
                }
            }
            // The page reaches the bridge as noteEditor, the name used by the ready script and by
            // the commandExecuted call that every command script ends with.
            mWebView.addJavascriptInterface(javaScriptBridge, "noteEditor")
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "GraphComposer_Error initializing web view ,${ex.message}")
            }
        }
    }

    @TargetApi(26)
    fun setRenderPriority() {
        // Passing false keeps the important priority even while the view is not visible.
        mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }
}
