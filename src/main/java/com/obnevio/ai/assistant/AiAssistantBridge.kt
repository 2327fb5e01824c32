/*
 * Connects the assistant web page to native features: the page sends JSON requests through
 * postMessage, and each request is parsed, checked against an allowlist and routed by method name
 * on the main thread. Handlers create notes, open notes or web pages, navigate within the app,
 * keep per-account key-value data, return the auth token or device details, show notifications and
 * apply navigation bar settings. Replies are wrapped as {requestId, ok, data} or {requestId, ok,
 * error:{code, message}} and passed to onNativeResponse, while native events go to onNativeEvent.
 * The host activity is held weakly between attach and detach, and handlers that need it fail with
 * host_unavailable when it is absent. After destroy, no script reaches the WebView and all pending
 * main-thread posts are removed.
 */
package com.obnevio.ai.assistant

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.peltelio.voice.showAiTimesPaywall
import com.obnevio.utils.WithoutAccountPrefs
import broadcast.ContentClass
import intents.FeatureFlags
import logging3.Timber as Logger
import notedraft.NoteDraftSource
import app.image.Note
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import com.obnevio.ai.assistant.AiAssistantNativeNavigationConfig as NativeNavigationConfig
import com.obnevio.ai.assistant.AiAssistantStatusReporter as WebStatusResultParser
import com.obnevio.ai.assistant.AiAssistantNoteFormat as DraftContentFormat

/**
 * JavaScript bridge for the native AI assistant WebView.
 *
 * The web layer calls [postMessage]; native events are delivered through
 * `window.YXAIWebViewBridge.onNativeEvent`.
 */
class AiAssistantBridge(
    context: Context,
    private val webView: WebView,
) {

    /**
     * Application-scoped context used for preferences, package info and string lookups, so only
     * activityRef below ties the bridge to an activity.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Main-looper handler: runOnMainThread posts through it, delayedEcho schedules replies on it,
     * and destroy removes every pending callback and message from it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Pairs a WebView script evaluator with a status result parser; enqueueAction is the only
     * member that hands work to it.
     */
    private val dispatcher = AiAssistantWebStatusQuery(WebViewScriptEvaluator(webView), WebStatusResultParser())
    /**
     * Weak reference so the bridge does not keep a finished activity alive; it starts empty, so
     * requireActivity throws host_unavailable until attach runs.
     */
    private var activityRef = WeakReference<AiAssistantWebActivity?>(null)
    /**
     * Last config stored by setNav or setNavConfig; null until one of them runs.
     */
    private var navConfig: NativeNavigationConfig? = null
    /**
     * Filled while the bridge is not ready; resumeBridge drains it in order and destroy clears it.
     */
    internal val eventQueue = EventQueue()
    /**
     * Starts false; only pauseBridge and resumeBridge change it, and both do so on the main
     * thread.
     */
    private var bridgeReady: Boolean = false
    /**
     * Incremented on each attach and never decremented; it appears only in debug logs, to tell
     * successive hosts apart.
     */
    private var hostGeneration = 0
    /**
     * Set only by destroy and never reset; attach refuses to run afterwards, and every
     * evaluateJavascript call is skipped.
     */
    private var destroyed = false

    /** Failure carrying the error code that is reported back to the web layer. */
    private class AiAssistantBridgeException(
        val code: String,
        message: String,
    ) : Exception(message)

    val navigationConfig: NativeNavigationConfig?
        get() = navConfig

    /** False while a page loads or the host is paused; native events wait in [eventQueue] meanwhile. */
    val isBridgeReady: Boolean
        get() = bridgeReady

    /**
     * Only stores the config; setNav also pushes it to the attached host through
     * setNavigationConfig.
     */
    fun setNavConfig(config: NativeNavigationConfig) {
        navConfig = config
    }

    /**
     * Precondition: the bridge must not be destroyed. A newer host replaces the previous one
     * without a detach call, and the generation count goes up by one.
     */
    fun attach(activity: AiAssistantWebActivity) {
        check(!destroyed) { "Cannot attach a destroyed AI assistant bridge." }
        activityRef = WeakReference(activity)
        hostGeneration += 1
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "AiAssistantBridge host=attached generation=$hostGeneration")
        }
    }

    fun detach(activity: AiAssistantWebActivity) {
        // Identity check, so a late detach from an older host does not clear a newer host that
        // attached after it.
        if (activityRef.get() === activity) {
            activityRef.clear()
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "AiAssistantBridge host=detached generation=$hostGeneration")
            }
        }
    }

    fun emitEvent(
        name: String,
        payload: JSONObject,
    ) {
        // Built with JSONObject, so quotes in name or in payload strings are escaped and the text
        // stays a valid literal when pasted into the script.
        val envelope =
            JSONObject()
                .put("event", name)
                .put("payload", payload)
                .toString()
        runOnMainThread(NativeEventDispatcher(this, envelope))
    }

    fun emitNavClick(button: AiAssistantCommand) {
        // Built by string template, so it relies on wireValue holding no quote or backslash; such
        // a character would break the JSON literal.
        val payload = """{"event":"navClick","payload":{"button":"${button.wireValue}"}}"""
        runOnMainThread(NativeEventDispatcher(this, payload))
    }

    /**
     * Called from JS with a JSON request; handling is moved to the main thread.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        // JavascriptInterface methods run on a WebView background thread, so every handler below,
        // and every WebView or UI call they make, runs on the main thread.
        runOnMainThread { handleMessage(json) }
    }

    fun pauseBridge() {
        // Changed on the main thread, so the flag changes in the same order as the dispatches
        // posted around it.
        runOnMainThread {
            bridgeReady = false
        }
    }

    fun resumeBridge() {
        runOnMainThread {
            // The flag is set before the drain, so events emitted while the queued ones are
            // delivered are dispatched directly.
            bridgeReady = true
            eventQueue.drain().forEach { dispatchNativeEvent(it) }
        }
    }

    fun enqueueAction(action: () -> Unit) {
        dispatcher.query(action)
    }

    /**
     * Removing the handler callbacks drops pending postMessage handling, queued replies and
     * delayedEcho replies, so those requests never receive an answer. navConfig and the WebView
     * are left untouched.
     */
    fun destroy() {
        destroyed = true
        activityRef.clear()
        eventQueue.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun runOnMainThread(action: () -> Unit) {
        // Already on the main thread: the action runs synchronously, so, for example, a
        // sendSuccess made on the main thread has already called evaluateJavascript when it
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    /**
     * The payload is pasted in as a raw JS expression, so it must be JSON text. The && chain turns
     * a page without the bridge object or handler into a silent no-op instead of a script error.
     */
    internal fun dispatchNativeEvent(payload: String) {
        if (!destroyed) {
            webView.evaluateJavascript(
                "window.YXAIWebViewBridge&&window.YXAIWebViewBridge.onNativeEvent&&window.YXAIWebViewBridge.onNativeEvent($payload);",
                null,
            )
        }
    }

    /** Runs a script in the page unless the bridge is destroyed. */
    internal fun evaluateJs(script: String) {
        if (!destroyed) {
            webView.evaluateJavascript(script, null)
        }
    }

    private fun handleMessage(json: String) {
        // Taken before parsing, so the durations logged for this request include parse time.
        val startedAtMs = SystemClock.elapsedRealtime()
        val request =
            try {
                AiAssistantRequestParser.parseRequest(json)
            } catch (e: AiAssistantException) {
                // A malformed request is logged under the method name invalid, and the requestId
                // comes from the exception because no parsed request exists.
                sendFailure(e.requestId, e.code, e.message.orEmpty(), "invalid", startedAtMs)
                return
            }
        val requestId = request.requestId
        val method = request.method
        val payload = request.payload
        logRequest(requestId, method, "received", startedAtMs = startedAtMs)

        // The allowlist is checked before routing; the else branch of the when below catches names
        // that are allowed but have no case here.
        if (!AiAssistantRequestParser.isAllowedMethod(method)) {
            sendFailure(
                requestId,
                "unknown_method",
                "Unknown method: $method",
                method,
                startedAtMs,
            )
            return
        }

        // Handlers that throw AiAssistantBridgeException report its code, and any other exception
        // becomes internal_error. createNote and the navigation handlers answer later, so they
        // also catch errors themselves.
        try {
            when (method) {
                "echo" -> sendSuccess(requestId, payload, method, startedAtMs)
                "createNote" -> createNote(requestId, payload, startedAtMs)
                "openNote" -> openNote(requestId, payload, startedAtMs)
                "openWebUrl" -> openWebUrl(requestId, payload, startedAtMs)
                "navigateApp" -> navigateApp(requestId, payload, startedAtMs)
                "showNotification" -> {
                    val data = showNotification(payload)
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "getAuthToken" -> {
                    val data = getAuthToken()
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "setStorageItem" -> {
                    val data = setStorageItem(payload)
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "getStorageItem" -> {
                    val data = getStorageItem(payload)
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "removeStorageItem" -> {
                    val data = removeStorageItem(payload)
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "getDeviceInfo" -> {
                    val data = getDeviceInfo()
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "setNav" -> {
                    val data = setNav(payload)
                    sendSuccess(requestId, data, method, startedAtMs)
                }
                "startVoiceInput" -> sendFailure(
                    requestId,
                    "unsupported",
                    "Voice input is not supported on Android.",
                    method,
                    startedAtMs,
                )
                "stopVoiceInput" -> sendFailure(
                    requestId,
                    "unsupported",
                    "Voice input is not supported on Android.",
                    method,
                    startedAtMs,
                )
                "delayedEcho" -> {
                    // Clamped to 0–60000 ms: a missing value or -5 gives 0, and 90000 gives 60000.
                    // Even a 0 delay posts the reply, so a destroy before it runs drops it.
                    val delayMs = payload.optLong("delayMs", 0L).coerceIn(0L, 60_000L)
                    mainHandler.postDelayed({
                        sendSuccess(requestId, payload, method, startedAtMs)
                    }, delayMs)
                }
                "reportWebViewLoad" -> {
                    val loadResult =
                        try {
                            // The payload is serialized again because the parser takes raw JSON
                            // text.
                            AiAssistantRequestParser.parseReportWebViewLoad(payload.toString())
                        } catch (e: AiAssistantException) {
                            throw AiAssistantBridgeException(e.code, e.message.orEmpty())
                        }
                    // With no attached host, requireActivity throws host_unavailable, and the
                    // outer catch reports it.
                    requireActivity().trackLoadResult(loadResult)
                    sendSuccess(requestId, JSONObject(), method, startedAtMs)
                }
                else -> sendFailure(
                    requestId,
                    "unknown_method",
                    "Unknown method: $method",
                    method,
                    startedAtMs,
                )
            }
        } catch (e: AiAssistantBridgeException) {
            sendFailure(requestId, e.code, e.message.orEmpty(), method, startedAtMs)
        } catch (e: Exception) {
            sendFailure(
                requestId,
                "internal_error",
                e.message ?: "Native bridge call failed.",
                method,
                startedAtMs,
            )
        }
    }

    private fun getDeviceInfo(): JSONObject {
        // getPackageInfo throws if the package is not found, which the outer catch reports as
        // internal_error.
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        val versionCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode exists from API 28 (P); older devices use the deprecated int
                // field, widened to Long.
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        return JSONObject()
            .put("platform", "android")
            .put("osVersion", Build.VERSION.RELEASE.orEmpty())
            .put("sdkInt", Build.VERSION.SDK_INT)
            .put("manufacturer", Build.MANUFACTURER.orEmpty())
            .put("model", Build.MODEL.orEmpty())
            .put("appVersionName", packageInfo.versionName.orEmpty())
            .put("appVersionCode", versionCode)
            .put("nativeNavigationBar", true)
            .put("nativeNavigationBarVersion", 2)
            .put("userAgent", webView.settings.userAgentString.orEmpty())
    }

    /**
     * Keys are scoped per account, so the same key under another login reads a different entry. A
     * missing entry returns found=false with value null, while a stored null returns found=true
     * with value null.
     */
    private fun getStorageItem(payload: JSONObject): JSONObject {
        val key = requireStringParam(payload, "key")
        val accountId = currentAccountId()
        val scopedKey = storageKey(accountId, key)
        if (!WithoutAccountPrefs.contains(appContext, scopedKey)) {
            return JSONObject()
                .put("key", key)
                .put("found", false)
                .put("value", JSONObject.NULL)
        }

        // The stored string is the {"value":…} envelope written by setStorageItem; text that does
        // not parse as JSON gives found=true with value null.
        val raw = WithoutAccountPrefs.getString(appContext, scopedKey, "")
        val parsed = runCatching { JSONObject(raw) }.getOrNull()
        val value = parsed?.opt("value") ?: JSONObject.NULL
        return JSONObject()
            .put("key", key)
            .put("found", true)
            .put("value", value)
    }

    /**
     * The key is validated before the login check, so a request with no key and no login reports
     * invalid_params, not not_logged_in.
     */
    private fun setStorageItem(payload: JSONObject): JSONObject {
        val key = requireStringParam(payload, "key")
        val accountId = currentAccountId()
        // has() is true for an explicit JSON null, so {"key":"k","value":null} is stored as
        // {"value":null} and later read back as found=true, value null.
        if (!payload.has("value")) {
            throw AiAssistantBridgeException("invalid_params", "value is required.")
        }
        // The wrapper lets any JSON value (string, number, boolean, object, array or null) be kept
        // in a single string preference.
        val envelope = JSONObject().put("value", payload.opt("value"))
        WithoutAccountPrefs.putString(appContext, storageKey(accountId, key), envelope.toString())
        return JSONObject().put("saved", true).put("key", key)
    }

    private fun removeStorageItem(payload: JSONObject): JSONObject {
        val key = requireStringParam(payload, "key")
        val accountId = currentAccountId()
        val scopedKey = storageKey(accountId, key)
        // Read before removal; removed is true even when nothing was stored, and existed tells the
        // two cases apart.
        val existed = WithoutAccountPrefs.contains(appContext, scopedKey)
        WithoutAccountPrefs.remove(appContext, scopedKey)
        return JSONObject()
            .put("removed", true)
            .put("existed", existed)
            .put("key", key)
    }

    /**
     * Throws not_logged_in before the account manager's active account is read.
     */
    private fun currentAccountId(): String {
        ensureLoggedIn()
        return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()
    }

    /**
     * Example: account id 123 and key draft give ai_assistant_bridge_storage_123_draft.
     */
    private fun storageKey(
        accountId: String,
        key: String,
    ): String = "ai_assistant_bridge_storage_${accountId}_$key"

    /**
     * On a parse error navConfig keeps its old value; on success it is stored even when no host is
     * attached to receive it.
     */
    private fun setNav(payload: JSONObject): JSONObject {
        val config =
            try {
                AiAssistantRequestParser.parseSetNavPayload(payload.toString())
            } catch (e: AiAssistantException) {
                throw AiAssistantBridgeException(e.code, e.message.orEmpty())
            }
        navConfig = config
        activityRef.get()?.setNavigationConfig(config)
        return JSONObject()
    }

    private fun showNotification(payload: JSONObject): JSONObject {
        val activity = AccountUtils.visibility().getCurrentActivity()
        // Example: if this bridge's host is resumed, or the foreground activity is an assistant
        // host, the channel is current_session. If another activity is in front, a toast is shown.
        // With no current activity, the channel is app_background. Both suppressed channels return
        // shown=false.
        val channel =
            when {
                activityRef.get()?.isActiveResumed() == true || activity is AiAssistantWebActivity -> {
                    WebNotificationChannel.CURRENT_SESSION
                }
                activity != null -> {
                    WebNotificationChannel.TOAST
                }
                else -> {
                    WebNotificationChannel.APP_BACKGROUND
                }
            }
        return when (channel) {
            WebNotificationChannel.TOAST -> {
                // The title is required only on this path, so a missing title fails with
                // invalid_params only when a toast would be shown.
                ToastUtils.show(requireStringParam(payload, "title"), Toast.LENGTH_LONG)
                JSONObject()
                    .put("shown", true)
                    .put("channel", "toast")
            }
            WebNotificationChannel.CURRENT_SESSION -> suppressedNotification("current_session")
            WebNotificationChannel.APP_BACKGROUND -> suppressedNotification("app_background")
        }
    }

    private fun suppressedNotification(reason: String): JSONObject =
        JSONObject()
            .put("shown", false)
            .put("suppressed", true)
            .put("reason", reason)

    /**
     * Checks for an active account, then rejects a blank token. The token from account info is
     * preferred, with the account's own token as fallback.
     */
    private fun getAuthToken(): JSONObject {
        val accountManager = AccountUtils.accountManager()
        if (!accountManager.hasActiveAccount()) {
            throw AiAssistantBridgeException("not_logged_in", "User is not logged in.")
        }
        val account = accountManager.account
        val authToken = account.info().authToken ?: account.authToken
        if (authToken.isNullOrBlank()) {
            throw AiAssistantBridgeException("not_logged_in", "User auth token is empty.")
        }
        // The same token is returned under two names. userId and accountId come from the account
        // object and from its info object respectively.
        return JSONObject()
            .put("accessToken", authToken)
            .put("authToken", authToken)
            .put("userId", account.userId.toString())
            .put("accountId", account.info().userId.toString())
    }

    /**
     * The reply is sent from the save callback, not before this method returns; errors thrown
     * before or during saveNote are reported here as create_note_failed, not internal_error.
     */
    private fun createNote(
        requestId: String,
        payload: JSONObject,
        startedAtMs: Long,
    ) {
        try {
            ensureLoggedIn()
            val account = AccountUtils.accountManager().account
            // A missing or blank title falls back to the localized untitled-note string, and that
            // same title is returned in the result.
            val title =
                payload
                    .optString("title")
                    .ifBlank { appContext.getString(R.string.untitled_note) }
            val content =
                try {
                    AiAssistantRequestParser.parseNoteContent(payload)
                } catch (e: AiAssistantException) {
                    throw AiAssistantBridgeException(e.code, e.message.orEmpty())
                }
            // A blank notebookId falls back to the account's default notebook GUID.
            val notebookId = payload.optString("notebookId").ifBlank { account.info().defaultNotebookGuid }
            // The GUID is chosen before saving and reported as noteId in the callback.
            val noteGuid = Evernote.randomUuid()
            // An ENML body is used unchanged; any other format goes through the rich text
            // composer, so markup in a plain body is converted, not passed through as ENML.
            val enml =
                when (content.format) {
                    DraftContentFormat.ENML -> content.body
                    else ->
                        RichTextComposer.toEnml(SpannableStringBuilder(content.body))
                }
            // Only the format and lengths are logged, never the note body.
            if (Logger.isLoggable(Log.DEBUG, null)) {
                val formatSafe = content.format.toString()
                Logger.log(
                    Log.DEBUG,
                    null,
                    null,
                    "AiAssistantBridge createNote requestId=$requestId contentFormat=$formatSafe " +
                        "bodyLength=${content.body.length} enmlLength=${enml.length}",
                )
            }
            val draft =
                object : NoteDraftSource() {
                    // The ENML is written to a new temp-directory file each time the content URI
                    // is requested, not when the draft object is built.
                    override fun getContentUri(): Uri? {
                        val draftFile =
                            File(
                                AccountUtils.file().tempDir(),
                                "ai_assistant_note_${System.currentTimeMillis()}.xml",
                            )
                        FileUtils2.writeStringToFile(draftFile.absolutePath, enml)
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(
                                Log.DEBUG,
                                null,
                                null,
                                "AiAssistantBridge createNote requestId=$requestId fileExists=${draftFile.exists()} " +
                                    "fileLength=${draftFile.length()}",
                            )
                        }
                        return Uri.fromFile(draftFile)
                    }

                    override fun getResources(): List<DraftResource> = emptyList()

                    override fun fillMetaInfo(metaInfo: MetaInfo?) {
                        metaInfo?.setTitle(title)
                        metaInfo?.setSource(ContentClass.SUPER_NOTE.contentClass)
                        metaInfo?.setContentClass(ContentClass.SUPER_NOTE)
                    }

                    // Returns 1 for every note, whatever note is passed in.
                    override fun getNoteType(note: Note): Int = 1
                }
            // Built with the pre-chosen GUID and notebook and the active account; the literal
            // flags are passed exactly as shown.
            val creator =
                NoteCreator(
                    Evernote.getAppContext(),
                    noteGuid,
                    notebookId,
                    false,
                    false,
                    draft,
                    account,
                    null,
                    true,
                )
            // The callback sends the success reply with the GUID chosen before saving; sendSuccess
            // moves the delivery to the main thread if the callback runs elsewhere.
            creator.saveNote(true, true, {
                val savedNoteGuid = noteGuid
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(
                        Log.DEBUG,
                        null,
                        null,
                        "AiAssistantBridge createNote requestId=$requestId savedNoteGuid=$savedNoteGuid",
                    )
                }
                val result =
                    JSONObject()
                        .put("noteId", savedNoteGuid)
                        .put("title", title)
                        .put("notebookId", notebookId)
                sendSuccess(requestId, result, "createNote", startedAtMs)
            }, false)
        } catch (e: AiAssistantBridgeException) {
            sendFailure(requestId, e.code, e.message.orEmpty(), "createNote", startedAtMs)
        } catch (e: Exception) {
            sendFailure(
                requestId,
                "create_note_failed",
                e.message ?: "Create note failed.",
                "createNote",
                startedAtMs,
            )
        }
    }

    private fun navigateApp(
        requestId: String,
        payload: JSONObject,
        startedAtMs: Long,
    ) {
        val activity = requireActivity()
        // Lowercased with Locale.US, so Home and HOME match home whatever the device locale.
        val route = requireStringParam(payload, "route").lowercase(Locale.US)
        // An absent flag means true. A present flag goes through optBoolean, so "true" gives true,
        // while 1 or "yes" gives false.
        val keepWebViewAlive =
            if (payload.has("keepWebViewAlive")) {
                payload.optBoolean("keepWebViewAlive")
            } else {
                true
            }

        // Payment is rejected unless the WebView stays alive. The paywall is shown over the host's
        // fragment manager at once, without runNativeNavigation, so the navigation busy check does
        // not apply and the reply is sent right away.
        if (route == "payment") {
            if (!keepWebViewAlive) {
                throw AiAssistantBridgeException(
                    "invalid_params",
                    "payment route requires keepWebViewAlive=true.",
                )
            }
            val source =
                try {
                    AiAssistantRequestParser.parseNavigateAppSource(payload.toString())
                } catch (e: AiAssistantException) {
                    throw AiAssistantBridgeException(e.code, e.message.orEmpty())
                }
            showAiTimesPaywall(
                activity.supportFragmentManager,
                source,
                source,
            )
            val result =
                JSONObject()
                    .put("navigated", true)
                    .put("route", route)
                    .put("webViewKeptAlive", true)
            sendSuccess(requestId, result, "navigateApp", startedAtMs)
            return
        }

        // An unsupported route throws before anything starts, and handleMessage reports it as
        // invalid_params.
        val intent =
            when (route) {
                "home" ->
                    Intent(activity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                "all_notes", "note_list" -> FeatureFlags.noteListIntent(activity)
                else ->
                    throw AiAssistantBridgeException(
                        "invalid_params",
                        "Unsupported route: $route",
                    )
            }
        val result =
            JSONObject()
                .put("navigated", true)
                .put("route", route)
                .put("webViewKeptAlive", keepWebViewAlive)

        // The result is built before the action runs, so webViewKeptAlive reflects the request and
        // not the outcome.
        runNativeNavigation(requestId, "navigateApp", startedAtMs) {
            activity.startActivity(intent)
            if (!keepWebViewAlive) {
                // Runs after startActivity, so the next screen is already launched when the host
                // closes.
                activity.closeWithoutKeepAlive()
            }
            result
        }
    }

    private fun openNote(
        requestId: String,
        payload: JSONObject,
        startedAtMs: Long,
    ) {
        // The host is checked before login, so a request with no host and no login reports
        // host_unavailable.
        val activity = requireActivity()
        ensureLoggedIn()
        // noteId takes priority, and sourceId is used when noteId is missing or blank. Example:
        // noteId "  " and sourceId "abc" give "abc".
        val noteId =
            payload
                .optString("noteId")
                .ifBlank { payload.optString("sourceId") }
                .trim()
        if (noteId.isEmpty()) {
            throw AiAssistantBridgeException(
                "invalid_params",
                "noteId or sourceId is required.",
            )
        }

        val account: Account2 =
            AccountUtils
                .accountManager()
                .account
        // The account's UI helper builds the intent; if it returns null, an explicit VIEW_NOTE
        // intent to the note activity class is used, carrying the GUID.
        val intent =
            account
                .uiHelper
                .getViewNoteIntent(noteId, true)
                ?: Intent("com.obnevio.action.VIEW_NOTE").apply {
                    setClass(activity, FeatureFlags.NoteActivityProvider.activityClass())
                    putExtra("note_guid", noteId)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
        // This extra and the account extra go onto whichever intent was chosen.
        intent.putExtra("EXTRA_FROM_CYRILIN_talk_ai", true)
        AccountUtils.accountManager().putAccountExtra(intent, account)
        val result =
            JSONObject()
                .put("opened", true)
                .put("noteId", noteId)
                .put("anchorAccepted", payload.has("anchor"))
        runNativeNavigation(requestId, "openNote", startedAtMs) {
            activity.startActivity(intent)
            result
        }
    }

    private fun openWebUrl(
        requestId: String,
        payload: JSONObject,
        startedAtMs: Long,
    ) {
        val activity = requireActivity()
        val url = requireStringParam(payload, "url")
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase(Locale.US)
        if ((scheme != "http" && scheme != "https") || uri.host.isNullOrBlank()) {
            throw AiAssistantBridgeException(
                "invalid_url",
                "Only http and https URLs are supported.",
            )
        }
        // A blank title falls back to the URL host, and the result echoes the original url string,
        // not the parsed form.
        val title = payload.optString("title").ifBlank { uri.host.orEmpty() }
        val intent = WebActivity.createTitledIntent(activity, uri, title)
        val result =
            JSONObject()
                .put("opened", true)
                .put("url", url)
                .put("title", title)
        runNativeNavigation(requestId, "openWebUrl", startedAtMs) {
            activity.startActivity(intent)
            result
        }
    }

    private fun ensureLoggedIn() {
        if (!AccountUtils.accountManager().hasActiveAccount()) {
            throw AiAssistantBridgeException(
                "not_logged_in",
                "User is not logged in.",
            )
        }
    }

    private fun requireStringParam(
        payload: JSONObject,
        name: String,
    ): String {
        // optString returns "" for a missing key and turns numbers into text, so {"key":5} gives
        // "5". Values that are blank after trimming are rejected, and the trimmed value is
        // returned.
        val raw = payload.optString(name)
        val value = raw.trim()
        if (value.isEmpty()) {
            throw AiAssistantBridgeException(
                "invalid_params",
                "$name is required.",
            )
        }
        return value
    }

    /**
     * Every handler that needs the host goes through this, so a detached or destroyed host yields
     * host_unavailable.
     */
    private fun requireActivity(): AiAssistantWebActivity =
        activityRef.get()
            ?: throw AiAssistantBridgeException(
                "host_unavailable",
                "AI assistant native host is not attached.",
            )

    /**
     * runWhenReady reports whether the host took the action. If the action throws, the host's busy
     * state is reset before the failure is sent; the success path leaves that reset to the host. A
     * refused action fails immediately with navigation_in_progress.
     */
    private fun runNativeNavigation(
        requestId: String,
        method: String,
        startedAtMs: Long,
        action: () -> JSONObject,
    ) {
        val activity = requireActivity()
        val accepted =
            activity.runWhenReady {
                try {
                    val data = action()
                    sendSuccess(requestId, data, method, startedAtMs)
                } catch (e: AiAssistantBridgeException) {
                    activity.resetNavigationBusy()
                    sendFailure(requestId, e.code, e.message.orEmpty(), method, startedAtMs)
                } catch (e: Exception) {
                    activity.resetNavigationBusy()
                    sendFailure(
                        requestId,
                        "internal_error",
                        e.message ?: "Native navigation failed.",
                        method,
                        startedAtMs,
                    )
                }
            }
        if (!accepted) {
            sendFailure(
                requestId,
                "navigation_in_progress",
                "Another native navigation is already in progress.",
                method,
                startedAtMs,
            )
        }
    }

    /**
     * The request is logged before delivery, and delivery is moved to the main thread because
     * callers such as the note save callback may run elsewhere.
     */
    private fun sendSuccess(
        requestId: String,
        data: JSONObject,
        method: String,
        startedAtMs: Long,
    ) {
        logRequest(requestId, method, "success", startedAtMs = startedAtMs)
        val envelope =
            JSONObject()
                .put("requestId", requestId)
                .put("ok", true)
                .put("data", data)
        runOnMainThread { dispatchResponse(envelope.toString()) }
    }

    /**
     * The error object carries the code from the exception or handler, and the message that the
     * page shows or logs.
     */
    private fun sendFailure(
        requestId: String,
        code: String,
        message: String,
        method: String,
        startedAtMs: Long,
    ) {
        logRequest(requestId, method, "failure", code, startedAtMs)
        val envelope =
            JSONObject()
                .put("requestId", requestId)
                .put("ok", false)
                .put(
                    "error",
                    JSONObject()
                        .put("code", code)
                        .put("message", message),
                )
        runOnMainThread { dispatchResponse(envelope.toString()) }
    }

    private fun dispatchResponse(envelopeJson: String) {
        // The envelope is pasted in as a JS object literal; the guard chain makes a page without
        // onNativeResponse ignore the reply silently.
        val callbackScript =
            """
            window.YXAIWebViewBridge&&window.YXAIWebViewBridge.onNativeResponse&&window.YXAIWebViewBridge.onNativeResponse(${envelopeJson});
            """.trimIndent()
        if (!destroyed) {
            webView.evaluateJavascript(callbackScript, null)
        }
    }

    /**
     * The requestId and method come from the page, so they are reduced to [a-zA-Z0-9_.-] and 80
     * characters before logging. The duration is clamped at 0, and hostAttached records whether a
     * host was attached when the line was written.
     */
    private fun logRequest(
        requestId: String,
        method: String,
        result: String,
        errorCode: String? = null,
        startedAtMs: Long,
    ) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            val safeRequestId = requestId.replace(Regex("[^a-zA-Z0-9_.-]"), "_")
            val safeMethod = method.replace(Regex("[^a-zA-Z0-9_.-]"), "_")
            val durationMs = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0)
            val sessionName = safeRequestId.take(80)
            val methodName = safeMethod.take(80)
            val errorCodeName = errorCode ?: "none"
            val hostAttached = activityRef.get() != null
            Logger.log(
                Log.DEBUG,
                null,
                null,
                "AiAssistantBridge requestId=$sessionName method=$methodName result=$result " +
                    "errorCode=$errorCodeName durationMs=$durationMs " +
                    "hostGeneration=$hostGeneration hostAttached=$hostAttached",
            )
        }
    }
}
