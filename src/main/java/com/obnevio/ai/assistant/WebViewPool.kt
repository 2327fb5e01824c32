/*
 * Keeps at most one idle WebView session cached for reuse, and tracks the session currently handed
 * out through a weak reference. acquire returns the cached session when its account matches and
 * builds a new one otherwise. release either puts a READY session back in the cache or destroys
 * it. prewarm fills an empty cache ahead of time. Memory callbacks, registered on first use, drop
 * the cached session. Each WebView is wrapped in a MutableContextWrapper, so it can be based on
 * the caller's context while shown and on the application context while cached.
 */
package com.obnevio.ai.assistant

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.MutableContextWrapper
import android.content.res.Configuration
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.MainThread
import java.lang.ref.WeakReference
import logging3.Timber as Logger
import app.lanlevel.MediaHelper

object WebViewPool : ComponentCallbacks2 {
    enum class SessionState {
        IDLE,
        LOADING,
        READY,
        ERROR
    }

    /**
     * Bundles a WebView with its bridge and the account it was built for. state decides whether
     * release may cache it, and pageUrl and pageTitle are the fallbacks used by getCurrentUrl.
     */
    class WebSession(
        val webView: WebView,
        val bridge: AiAssistantBridge,
        val accountId: String
    ) {
        var state: SessionState = SessionState.IDLE
        var pinned: Boolean = false
        var pageTitle: String? = null
        var pageUrl: String? = null
    }

    private var appContext: Context? = null
    private var cachedSession: WebSession? = null
    /**
     * Weak, so this field does not by itself keep a session alive; it only marks the session
     * handed out by the last acquire.
     */
    private var activeSession: WeakReference<WebSession?> = WeakReference(null)
    /**
     * Stops this object from being registered with the application context more than once.
     */
    private var callbacksRegistered: Boolean = false

    @SuppressLint("SetJavaScriptEnabled")
    private fun createSession(context: Context, accountId: String): WebSession {
        // The wrapper starts on the application context, so a prewarmed WebView holds no caller
        // context until acquire swaps its base.
        val webView = WebView(MutableContextWrapper(context.applicationContext))
        val bridge = AiAssistantBridge(context.applicationContext, webView)
        return WebSession(
            webView = webView,
            bridge = bridge,
            accountId = accountId
        )
    }

    private fun destroySession(session: WebSession) {
        session.logEvent("destroying")
        // The bridge is torn down before the WebView it was built on.
        session.bridge.destroy()
        session.webView.apply {
            stopLoading()
            removeJavascriptInterface("yxaiNative")
            setWebChromeClient(null)
            setWebViewClient(WebViewClient())
            removeAllViews()
            destroy()
        }
    }

    private fun registerCallbacks(context: Context) {
        // The first context seen is kept, and later calls do not replace the stored application
        // context.
        if (this.appContext == null) {
            this.appContext = context.applicationContext
        }
        if (callbacksRegistered) return
        this.appContext?.registerComponentCallbacks(this)
        callbacksRegistered = true
    }

    private fun WebSession.logEvent(event: String, extra: String = "") {
        // Returns before building the message when debug logging is off.
        if (!Logger.isLoggable(Log.DEBUG, null)) return
        val extraPart = if (extra.isBlank()) "" else " ${extra}"
        Logger.log(
            Log.DEBUG,
            null,
            null,
            "AiAssistantWebRender event=pool_${event}" +
                " session=${MediaHelper.identityHashHex(this)}" +
                " webView=${MediaHelper.identityHashHex(webView)}" +
                " state=${state.name}" +
                " attached=${webView.isAttachedToWindow}" +
                " shown=${webView.isShown}" +
                " size=${webView.width}x${webView.height}" +
                " parent=${MediaHelper.identityHashHex(webView.parent)}" +
                extraPart
        )
    }

    @MainThread
    fun acquire(context: Context, accountId: String): WebSession {
        registerCallbacks(context)
        val current = cachedSession
        cachedSession = null
        val reuseState: String
        // The cache is emptied first, so a previously cached session ends up either returned or
        // destroyed. For example, if a session for account A is cached and B is requested, A is
        // destroyed and a new session is logged with source=account_mismatch_created.
        val session = when {
            current == null -> {
                reuseState = "created"
                createSession(context.applicationContext, accountId)
            }

            current.accountId != accountId -> {
                reuseState = "account_mismatch_created"
                destroySession(current)
                createSession(context.applicationContext, accountId)
            }

            else -> {
                reuseState = "cached"
                current
            }
        }
        (session.webView.parent as? ViewGroup)?.removeView(session.webView)
        (session.webView.context as? MutableContextWrapper)?.baseContext = context
        // By now the view has been detached from any old parent and based on the caller's context.
        // The weak reference marks it as active for release and getCurrentUrl.
        activeSession = WeakReference(session)
        session.logEvent("acquired", "source=${reuseState}")
        return session
    }

    @MainThread
    fun clearAll() {
        // The active session only loses its cache, history and form data, while a cached session
        // is destroyed outright. After that, WebStorage data is deleted for all origins.
        val activeSession = this.activeSession.get()
        activeSession?.webView.apply {
            this?.clearCache(true)
            this?.clearHistory()
            this?.clearFormData()
        }

        val removeCachedSession = cachedSession
        if (removeCachedSession != null) {
            removeCachedSession.webView.clearCache(true)
            destroySession(removeCachedSession)
        }
        cachedSession = null

        WebStorage.getInstance().deleteAllData()
    }

    // 优先取 WebView 当前 URL，空页或 error html 时退到 pageUrl，再不行退 pageTitle。
    @MainThread
    fun getCurrentUrl(): String? {
        // The active session wins, and the cached one is only consulted when nothing is active.
        val session = activeSession.get() ?: cachedSession
        return session?.webView?.url
            ?.takeIf { it != "about:blank" && it != "file:///android_asset/ai-assistant-network-error.html" }
            ?: session?.pageUrl
            ?: session?.pageTitle
    }

    @MainThread
    fun prewarm(context: Context, accountId: String) {
        registerCallbacks(context)

        // A cached session for another account is removed from the cache before it is destroyed.
        cachedSession?.let {
            if (it.accountId != accountId) {
                it.logEvent("prewarm_account_mismatch")
                cachedSession = null
                destroySession(it)
            }
        }
        // A session is created only when the cache is empty and no session is marked active, so
        // prewarm does not add a second WebView beside one in use.
        if (cachedSession == null && activeSession.get() == null) {
            cachedSession = createSession(context.applicationContext, accountId)
            cachedSession?.logEvent("prewarm_created")
        }
    }

    @MainThread
    fun release(session: WebSession, keepAlive: Boolean) {
        session.logEvent(
            "releasing",
            "keepAlive=${keepAlive} wasActive=${activeSession.get() === session} cacheOccupied=${cachedSession != null}"
        )
        (session.webView.parent as? ViewGroup)?.removeView(session.webView)
        // Cleared only when this session is the active one.
        if (activeSession.get() === session) activeSession.clear()
        // Only a READY session is kept, so a LOADING or ERROR session is destroyed even when
        // keepAlive is true. A kept session is moved back onto the application context. If the
        // cache is already occupied, this session is destroyed instead of replacing it.
        if (keepAlive && session.state == SessionState.READY) {
            (session.webView.context as? MutableContextWrapper)?.baseContext =
                (appContext ?: session.webView.context.applicationContext)
            if (cachedSession == null) {
                cachedSession = session
                session.logEvent("cached")
            } else {
                destroySession(session)
            }
            return
        }
        destroySession(session)
    }

    /**
     * Only the cached session is dropped here, and the active one is left alone.
     */
    override fun onLowMemory() {
        cachedSession?.let { destroySession(it) }
        cachedSession = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // 配置变化无需处理，保留空实现以满足接口要求。
    }

    override fun onTrimMemory(level: Int) {
        // Runs for RUNNING_LOW, RUNNING_CRITICAL and every level at or above BACKGROUND. For
        // example, RUNNING_MODERATE and UI_HIDDEN keep the cache.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
        ) {
            cachedSession?.let { destroySession(it) }
            cachedSession = null
        }
    }
}
