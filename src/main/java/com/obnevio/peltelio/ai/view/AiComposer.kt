/*
 * Hosts a CeWebView that runs a web editor for AI writing, plus continue and insert buttons, an
 * over-limit tip inflated on demand, and a disclaimer line. onFinishInflate finds the child views,
 * configures the WebView and registers an AiJsBridge as the page's "noteEditor" JavaScript
 * interface. loadEditor loads the editor page once; after onPageFinished reports that same URL,
 * later requests go to the page as AI_REQUEST commands. Replies come back through jsBridge
 * callbacks and reach the host through the ComposerCallback listener, which the companion click
 * handlers and the runnables in this package also call. release shuts down the bridge and the web
 * view.
 */
package com.obnevio.peltelio.ai.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.android.ce.javascript.initializers.AiRequestInfo
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.ui.EvernoteWebViewClient
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.peltelio.ai.data.entity.AIResult
import com.obnevio.peltelio.ai.editor.AiJsBridge
import app.config2.ConfigManager
import app.image.ServiceLevel
import logging3.Timber as AppLogger

class AiComposer : RelativeLayout
{
    // Stays null until onFinishInflate finds R.id.ai_web_view, and every use is null-safe, so the
    // composer does nothing if that setup failed.
    private var webView: CeWebView? = null

    private var generateResultLayout: View? = null
    private var continueButton: View? = null
    private var insertButton: View? = null
    // showLimitView inflates this stub at most once and keeps the result in limitView; until then
    // hideLimitView has nothing to hide.
    private var limitViewStub: ViewStub? = null
    private var limitView: View? = null
    private var recordText: TextView? = null

    // Set by setListener and cleared by clearListener; the internal getter lets the companion
    // handlers and the runnables in this package call it.
    internal var listener: ComposerCallback? = null
        private set
    // Created once in onFinishInflate when a web view exists; release shuts it down.
    private var jsBridge: AiJsBridge? = null
    // Both flags start false. loadEditor sets editorLoading, and the page-finished callback swaps
    // it for editorReady; nothing in this class sets editorReady back, so one loaded page serves
    // every later request.
    private var editorReady = false
    private var editorLoading = false
    internal var pendingRequest: AiRequestInfo? = null
        private set
    // Only a finished load whose URL equals the one loadEditor last passed marks the editor ready,
    // so other page loads leave the flags alone.
    private var pendingUrl: String = ""
    // Bound to the main looper and handed to AiJsBridge.
    @SuppressLint("HandlerLeak")
    private val mainHandler = Handler(Looper.getMainLooper())

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    fun hideLimitView() {
        limitView?.visibility = View.GONE
    }

    // Asks the editor for AI_WRITE_RESULT and hands the raw reply to an AiResultCallback that
    // wraps callback; without a bridge nothing is called.
    fun queryResult(callback: (AIResult) -> Unit) {
        jsBridge?.queryCommandValue(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.AI_WRITE_RESULT), true) { AiResultCallback(callback).accept(it) }
    }

    fun stop() {
        jsBridge?.execCommand(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.AI_STOP))
    }

    /** Uses are left again (or unlimited): the over-limit tip goes and continuing is allowed. */
    fun enableRequest() {
        hideLimitView()
        enableContinue()
    }

    // The 0.3 alpha only greys the button out; isEnabled = false is what blocks clicks, and
    // enableContinue restores both.
    fun disableContinue() {
        continueButton?.alpha = 0.3f
        continueButton?.isEnabled = false
    }

    fun enableContinue() {
        continueButton?.alpha = 1.0f
        continueButton?.isEnabled = true
    }

    // The first call inflates the stub and wires its buttons; later calls only make the existing
    // view visible again.
    internal fun showLimitView() {
        if (limitView == null) {
            limitView = limitViewStub?.inflate()
            val limitCloseView = limitView?.findViewById<View>(R.id.ai_0_limit_close)
            val aiPayButton = limitView?.findViewById<View>(R.id.ai_start_paywall)
            // The pay button shows only in commercial mode.
            aiPayButton?.visibility = if (AiPaywallRemindManager.isCommercialEnabled()) View.VISIBLE else View.GONE
            val tipTextView = limitView?.findViewById<TextView>(R.id.ai_0_limit_tip_text)

            // Commercial mode picks the tip by account service level: below PREMIUM gives the
            // business tip, and up to PRO gives business_1. A level matching neither keeps the
            // layout's own text. Outside commercial mode the plain tip is used.
            if (AiPaywallRemindManager.isCommercialEnabled()) {
                val serviceLevel = AccountUtils.accountManager().account.info()
                    .serviceLevel
                if (serviceLevel.value < ServiceLevel.PREMIUM.value) {
                    tipTextView?.setText(R.string.ai_over_limit_tip_business)
                } else if (serviceLevel.value <= ServiceLevel.PRO.value) {
                    tipTextView?.setText(R.string.ai_over_limit_tip_business_1)
                }
            } else {
                tipTextView?.setText(R.string.ai_over_limit_tip)
            }
            // Routed through the companion handler, which calls the listener's onPaywall.
            aiPayButton?.setOnClickListener { show -> onPaywallClick(this, show) }
            // Closing only tells the listener. The tip stays visible until hideLimitView or
            // enableRequest runs.
            limitCloseView?.setOnClickListener {
                listener?.onDismiss()
            }
        }
        limitView?.visibility = View.VISIBLE
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "WebViewApiAvailability")
    override fun onFinishInflate() {
        if (AppLogger.isLoggable(Log.INFO, null)) AppLogger.log(Log.INFO, null, null, "AiComposer_ ai composer finishInflate")
        try {
            webView = findViewById(R.id.ai_web_view)
            generateResultLayout = findViewById(R.id.ai_generate_result_bottom_layout)
            continueButton = findViewById(R.id.ai_continue_write)
            insertButton = findViewById(R.id.ai_insert_content)
            limitViewStub = findViewById(R.id.ai_0_limit_view_stup)
            recordText = findViewById(R.id.ai_record_text)

            continueButton?.setOnClickListener { onContinueClick(this, it) }
            // Insert asks the editor for the current result and passes the string to
            // onWriteResult; a null reply is dropped.
            insertButton?.setOnClickListener {
                jsBridge?.queryCommandValue(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.AI_WRITE_RESULT), true) { s ->
                    if (AppLogger.isLoggable(Log.INFO, null)) AppLogger.log(Log.INFO, null, null, "ai write result=$s ")
                    s?.also {
                        listener?.onWriteResult(it)
                    }
                }
            }
            webView?.let {
                it.setVerticalScrollBarEnabled(false)
                it.setHorizontalScrollBarEnabled(false)
                it.setVerticalScrollbarOverlay(true)
            }

            // A transparent background plus zero background alpha lets the composer's own
            // background show through the page.
            webView?.setBackgroundColor(Color.TRANSPARENT)
            webView?.background?.alpha = 0

            // setRenderPriority is marked @TargetApi(26), so this check keeps it, and the package
            // lookup, off older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val currentWebViewPackage = WebView.getCurrentWebViewPackage()
                if (currentWebViewPackage != null && AppLogger.isLoggable(Log.DEBUG, null)) {
                    AppLogger.log(Log.DEBUG, null, null, "WebView version: " + currentWebViewPackage.versionName)
                }
                this.setRenderPriority()
            }

            // Remote debugging of page content is turned on only when
            // AccountUtils.features().isEnabled() is true.
            if (AccountUtils.features().isEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true)
            }

            val webSettings = webView?.settings
            webSettings?.run {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
                domStorageEnabled = true
                databaseEnabled = true
                // 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB), stored under the app's cache
                // directory.
                setAppCacheMaxSize(1024 * 1024 * 8.toLong())
                val appCachePath = context.applicationContext.cacheDir.absolutePath
                setAppCachePath(appCachePath)
                setAppCacheEnabled(true)
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                allowFileAccess = true
            }

            // This client marks the editor ready only for pendingUrl; the superclass handling
            // still runs for every page.
            webView?.webViewClient = object : EvernoteWebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    if (AppLogger.isLoggable(Log.INFO, null)) AppLogger.log(Log.INFO, null, null, "AiComposer_ url = $url ")
                    if (pendingUrl == url) {
                        editorReady = true
                        editorLoading = false
                    }
                    super.onPageFinished(view, url)
                }
            }

            // The null check keeps a second onFinishInflate from creating a second bridge.
            if (jsBridge == null && webView != null) {
                jsBridge = AiJsBridge(mainHandler, webView!!, AiEventHandler(this), AiSetupParamsProvider(this))
            }
            jsBridge?.let {
                // WebView exposes an added interface only to pages loaded after it is added, so it
                // is registered before the empty loadData and the later loadUrl.
                webView?.addJavascriptInterface(it, "noteEditor")
            }
            // Starts the view on an empty HTML document until loadEditor loads the editor URL.
            webView?.loadData("", "text/html", null)
            super.onFinishInflate()
        } catch (t: Throwable) {
            if (AppLogger.isLoggable(Log.ERROR, null)) AppLogger.log(Log.ERROR, null, t, "load ai ce error!")
        }
    }

    fun setListener(listener: ComposerCallback?) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    fun hideResultLayout() {
        generateResultLayout?.visibility = View.GONE
    }

    fun showResultLayout() {
        generateResultLayout?.visibility = View.VISIBLE
    }

    // Only the params objects are changed, so the new height appears on the next layout pass.
    fun setHeight(height: Int) {
        val composerParams = layoutParams
        composerParams?.height = height
        val webViewParams = webView?.layoutParams
        webViewParams?.height = height
    }

    // Three cases. While ready, pUrl is ignored, and request goes to the page as JSON (Gson writes
    // a null request as "null"). Before any load, the URL and request are stored and the page
    // starts loading. While a load is running, the call is only logged and its request is lost.
    fun loadEditor(pUrl: String, request: AiRequestInfo?) {
        if (webView != null) {
            if (editorReady) {
                jsBridge?.execCommand(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.AI_REQUEST).run {
                    setRawData(Gson().toJson(request))
                })
            } else if (!editorLoading) {
                pendingUrl = pUrl
                editorLoading = true
                pendingRequest = request
                webView?.loadUrl(pUrl)
            } else {
                if (AppLogger.isLoggable(Log.WARN, null)) AppLogger.log(Log.WARN, null, null, "load ai Ce editor is already loading!")
            }
        } else {
            if (AppLogger.isLoggable(Log.WARN, null)) AppLogger.log(Log.WARN, null, null, "load ai Ce editor WebViewAvailable : false ")
        }
    }

    @TargetApi(26)
    fun setRenderPriority() {
        webView?.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }

    // The line shows only when show is true and the remote-config value "aigc_disclaimer_text" is
    // non-empty; otherwise it is hidden.
    internal fun updateDisclaimer(show: Boolean) {
        if (!show) {
            recordText?.visibility = View.GONE
        } else {
            val disclaimerContent = ConfigManager.getInstance().getValue("aigc_disclaimer_text", "")
            if (TextUtils.isEmpty(disclaimerContent)) {
                recordText?.visibility = View.GONE
            } else {
                recordText?.visibility = View.VISIBLE
                recordText?.text = disclaimerContent
            }
        }
    }

    // The bridge is shut down before the web view is released. The ready and loading flags are not
    // reset.
    fun release() {
        jsBridge?.shutdown()
        webView?.release()
    }

    companion object {
        /** The pay button of the over-limit tip: the listener shows the AI paywall. */
        @JvmStatic
        fun onPaywallClick(composer: AiComposer, view: View) {
            if (AppLogger.isLoggable(Log.INFO, null)) AppLogger.log(Log.INFO, null, null, "show ai paywall,user click button call!")
            composer.listener?.onPaywall()
        }

        /** The continue-writing button: the editor is asked to continue, then the listener is told. */
        @JvmStatic
        fun onContinueClick(composer: AiComposer, view: View) {
            composer.jsBridge?.execCommand(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.AI_CONTINUE))
            composer.listener?.onContinue()
        }

        /** The close button of the over-limit tip: the listener dismisses, as limitCloseView's own listener does. */
        @JvmStatic
        fun onPaywallCloseClick(composer: AiComposer, view: View) {
            composer.listener?.onDismiss()
        }
    }
}
