package com.obnevio.ai.assistant

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.evernote.client.tracker.Tracker
import com.obnevio.databinding.ActivityAiAssistantWebBinding
import app.lanlevel.MediaHelper
import logging3.Timber as Logger
import java.util.Locale

/**
 * Hosts the AI assistant web page: takes a WebView session from [WebViewPool], attaches the
 * session's [AiAssistantBridge], and shows the native navigation bar the page configures through
 * `setNav`. Opened by [AiAssistantUrlHelper.launchAssistant] with the page URL and the launch time.
 */
class AiAssistantWebActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAiAssistantWebBinding

    /** The pooled session in use; null before onCreate has acquired one and after it is released. */
    internal var session: WebViewPool.WebSession? = null

    internal val bridge: AiAssistantBridge?
        get() = session?.bridge

    /** The URL the page last started or finished loading; kept across the error page. */
    internal var currentUrl: String? = null

    /** True while the bundled error page stands in for the assistant page. */
    internal var isShowingError: Boolean = false

    private var appUrl: String = ""
    private var launchStartedAt: Long = 0L
    private var loadTracked = false
    private var resumed = false

    /** False once the page asks to leave without keeping its WebView for the next opening. */
    private var keepAlive = true

    /** Set while a native navigation asked for by the page is running; cleared when this screen is back. */
    private var navigationBusy = false
    private var pendingNavigation: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiAssistantWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val userId = AiAssistantUrlHelper.getCurrentUserId()
        if (userId == null) {
            // The pooled sessions are per account; without one there is nothing to show.
            finish()
            return
        }
        appUrl = intent.getStringExtra(EXTRA_URL)?.takeIf { it.isNotBlank() }
            ?: AiAssistantUrlHelper.resolveAppUrl(applicationContext)
        launchStartedAt = intent.getLongExtra(EXTRA_LAUNCH_STARTED_AT, SystemClock.elapsedRealtime())

        binding.navBack.setOnClickListener { onBackClicked(this, it) }
        binding.navNewChat.setOnClickListener { onNewChatClicked(this, it) }
        binding.navChatHistory.setOnClickListener { onHistoryClicked(this, it) }

        val acquired = WebViewPool.acquire(this, userId)
        session = acquired
        val webView = acquired.webView
        setUpWebView(webView, acquired.bridge)
        acquired.bridge.attach(this)
        binding.webContainer.addView(
            webView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        setNavigationConfig(acquired.bridge.navigationConfig)

        // A cached session that finished loading is shown as it is; anything else loads the page.
        if (acquired.state == WebViewPool.SessionState.READY && acquired.pageUrl != null) {
            currentUrl = acquired.pageUrl
            logRenderEvent("session_reused", webView, "url=${acquired.pageUrl}")
            acquired.bridge.resumeBridge()
        } else {
            loadAppUrl()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setUpWebView(webView: WebView, bridge: AiAssistantBridge) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        webView.webViewClient = AiAssistantWebViewClient(this)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                session?.pageTitle = title
                // The page's own title shows until setNav gives one.
                if (bridge.navigationConfig == null && !isShowingError) {
                    binding.navigationTitle.text = title.orEmpty()
                }
            }
        }
        // The same name WebViewPool removes when it destroys the session.
        webView.addJavascriptInterface(bridge, "yxaiNative")
    }

    private fun loadAppUrl() {
        val current = session ?: return
        isShowingError = false
        current.state = WebViewPool.SessionState.LOADING
        current.pageUrl = appUrl
        currentUrl = appUrl
        current.bridge.pauseBridge()
        logRenderEvent("load_url", current.webView, "url=$appUrl")
        current.webView.loadUrl(appUrl)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Back from a screen the page opened: the next navigation may run.
        navigationBusy = false
        pendingNavigation?.let { action ->
            pendingNavigation = null
            navigationBusy = true
            action()
        }
        if (session?.state == WebViewPool.SessionState.READY) {
            bridge?.resumeBridge()
        }
    }

    override fun onPause() {
        resumed = false
        // Events raised while another screen covers this one wait in the bridge's queue.
        bridge?.pauseBridge()
        super.onPause()
    }

    override fun onDestroy() {
        val current = session
        session = null
        if (current != null) {
            current.bridge.detach(this)
            current.webView.webChromeClient = null
            current.webView.webViewClient = WebViewClient()
            binding.webContainer.removeView(current.webView)
            // An error page is never kept: the pool keeps READY sessions only.
            WebViewPool.release(current, keepAlive && !isShowingError)
        }
        pendingNavigation = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackClicked(this, null)
    }

    /** True while this screen is in front and not finishing, so a notification would reach the user here. */
    fun isActiveResumed(): Boolean = resumed && !isFinishing && !isDestroyed

    /**
     * Shows the title and the buttons the page asked for; null shows the page title and no action
     * buttons.
     */
    fun setNavigationConfig(config: AiAssistantNativeNavigationConfig?) {
        val buttons = config?.buttons.orEmpty()
        if (config != null) {
            binding.navigationTitle.text = config.title
        } else {
            binding.navigationTitle.text = session?.pageTitle.orEmpty()
        }
        val showNewChat = AiAssistantCommand.NEW_SESSION in buttons
        val showHistory = AiAssistantCommand.SESSION_HISTORY in buttons
        binding.navNewChat.visibility = if (showNewChat) View.VISIBLE else View.GONE
        binding.navChatHistory.visibility = if (showHistory) View.VISIBLE else View.GONE
        binding.actionSpacing.visibility = if (showNewChat && showHistory) View.VISIBLE else View.GONE
        binding.navActions.visibility = if (showNewChat || showHistory) View.VISIBLE else View.GONE
    }

    /**
     * Records the page's report of its own load: the time from the launch tap to the report, once
     * per opening. A failed load shows the error page.
     */
    fun trackLoadResult(result: AiAssistantWebViewLoadResult) {
        val durationMs = (SystemClock.elapsedRealtime() - launchStartedAt).coerceAtLeast(0L)
        session?.webView?.let {
            logRenderEvent(
                "load_reported",
                it,
                "status=${result.status.wireValue} durationMs=$durationMs message=${result.message.orEmpty()}"
            )
        }
        if (!loadTracked) {
            loadTracked = true
            Tracker.trackEvent("ai_assistant", "webview_load_${result.status.wireValue}", result.message, durationMs)
        }
        if (result.status == WebViewLoadStatus.FAILED) {
            showLoadError(currentUrl, -1)
        }
    }

    /**
     * Runs a navigation the page asked for, one at a time: returns false while another one is
     * still running. A navigation asked for while this screen is not in front runs when it is.
     */
    fun runWhenReady(action: () -> Unit): Boolean {
        if (navigationBusy || pendingNavigation != null || isFinishing || isDestroyed) {
            return false
        }
        if (resumed) {
            navigationBusy = true
            action()
        } else {
            pendingNavigation = action
        }
        return true
    }

    /** Called when a navigation failed, so that the page may ask for another. */
    fun resetNavigationBusy() {
        navigationBusy = false
    }

    /** Leaves the assistant and drops its WebView instead of keeping it for the next opening. */
    fun closeWithoutKeepAlive() {
        keepAlive = false
        finish()
    }

    /**
     * Web links stay in the assistant; any other scheme (tel:, mailto:, market:, app links) goes
     * to the app that handles it.
     */
    fun shouldOpenExternally(uri: Uri?): Boolean {
        if (uri == null) return false
        val scheme = uri.scheme?.lowercase(Locale.US) ?: return false
        if (scheme in IN_PAGE_SCHEMES) return false
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
            true
        } catch (e: ActivityNotFoundException) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "AiAssistantWebActivity no handler for scheme=$scheme")
            }
            // Nothing to open it with: the WebView is kept from loading it as well.
            true
        }
    }

    /**
     * Replaces the page with the bundled error page after a main-frame failure. The session is
     * marked ERROR so the pool does not keep it, and the bridge stays paused until the page loads
     * again.
     */
    fun showLoadError(url: String?, errorCode: Int) {
        val current = session ?: return
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "AiAssistantWebActivity load_error code=$errorCode url=${url.orEmpty()}")
        }
        if (isShowingError) return
        isShowingError = true
        current.state = WebViewPool.SessionState.ERROR
        current.bridge.pauseBridge()
        if (!url.isNullOrBlank()) {
            currentUrl = url
        }
        // The page's buttons no longer apply; the new-chat button retries the load.
        setNavigationConfig(null)
        binding.navNewChat.visibility = View.VISIBLE
        binding.navActions.visibility = View.VISIBLE
        current.webView.stopLoading()
        current.webView.loadUrl(ERROR_PAGE_URL)
    }

    fun logRenderEvent(event: String, webView: WebView, extra: String) {
        if (!Logger.isLoggable(Log.DEBUG, null)) return
        val extraPart = if (extra.isBlank()) "" else " $extra"
        Logger.log(
            Log.DEBUG,
            null,
            null,
            "AiAssistantWebRender event=$event" +
                " activity=${MediaHelper.identityHashHex(this)}" +
                " webView=${MediaHelper.identityHashHex(webView)}" +
                " state=${session?.state?.name}" +
                " attached=${webView.isAttachedToWindow}" +
                " shown=${webView.isShown}" +
                " size=${webView.width}x${webView.height}" +
                " sinceLaunchMs=${SystemClock.elapsedRealtime() - launchStartedAt}" +
                extraPart
        )
    }

    companion object {
        const val EXTRA_URL = "extra_ai_assistant_web_url"
        const val EXTRA_LAUNCH_STARTED_AT = "extra_ai_assistant_launch_started_at"
        private const val ERROR_PAGE_URL = "file:///android_asset/ai-assistant-network-error.html"
        private val IN_PAGE_SCHEMES = setOf("http", "https", "about", "file", "data", "javascript", "blob")

        /**
         * The back button: a page that asked for BACK handles it; otherwise the WebView goes back
         * in its history, and at its start the screen closes.
         */
        @JvmStatic
        fun onBackClicked(activity: AiAssistantWebActivity, view: View?) {
            val current = activity.session
            val bridge = current?.bridge
            if (!activity.isShowingError && bridge != null &&
                bridge.navigationConfig?.buttons?.contains(AiAssistantCommand.BACK) == true
            ) {
                bridge.emitNavClick(AiAssistantCommand.BACK)
                return
            }
            val webView = current?.webView
            if (!activity.isShowingError && webView != null && webView.canGoBack()) {
                webView.goBack()
                return
            }
            activity.finish()
        }

        /** New chat; on the error page it loads the assistant page again. */
        @JvmStatic
        fun onNewChatClicked(activity: AiAssistantWebActivity, view: View?) {
            if (activity.isShowingError) {
                activity.loadAppUrl()
                return
            }
            activity.bridge?.emitNavClick(AiAssistantCommand.NEW_SESSION)
        }

        @JvmStatic
        fun onHistoryClicked(activity: AiAssistantWebActivity, view: View?) {
            if (activity.isShowingError) return
            activity.bridge?.emitNavClick(AiAssistantCommand.SESSION_HISTORY)
        }
    }
}
