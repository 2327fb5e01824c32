/*
 * Connects the editor page's JavaScript to native code in both directions. The init block
 * registers this object on the web view and subscribes to eventRelay, where native code pushes
 * WebViewCommands: ExecCommand items go to the current JsBridgeExecutor, and an EmptyCommand swaps
 * in a fresh executor. JavascriptInterface methods called from the page turn each call into a
 * BridgeEvent on commandRelay, which native code reads through getCommandObservable.
 * Initialization runs once, triggered by onWebViewLoaded or, for PELTELIO templates, a "ready"
 * event, and sends the generated initializer script to the executor.
 */
package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import client.CeClientType
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.webview.CeWebView
import initializer.Initializer
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * Bridge between the editor's JavaScript and native code. Its [android.webkit.JavascriptInterface]
 * functions are called from JavaScript and publish [CeNotification]s and other events to native code.
 */
@SuppressLint("CheckResult")
class CeJsBridge internal constructor(private val ceJsInitializer: Initializer,
                 webView: CeWebView,
                 private val infoProvider: TemplateWebViewParams,
                 private val jsExecutorProvider: javax.inject.Provider<JsBridgeExecutor>,
                 private val javascriptScheduler: io.reactivex.Scheduler,
                 private val ceEventParser: CeJavascriptEventParser
) {

    /**
     * Run at the end of initialize, so it must be set through setReadyCallback before the page
     * triggers initialization or it is missed.
     */
    private var readyCallback: Runnable? = null

    /**
     * Guards initialize() to run once, even when onWebViewLoaded and a PELTELIO "ready" both
     * arrive. JavascriptInterface calls run off the main thread.
     */
    private val ready = AtomicBoolean(false)
    /**
     * Outbound stream of events from the page to native code; a PublishRelay replays nothing, so
     * subscribers see only events sent after they subscribe.
     */
    private val commandRelay: com.jakewharton.rxrelay2.PublishRelay<BridgeEvent> = com.jakewharton.rxrelay2.PublishRelay.create()
    /**
     * Inbound commands from native code: ExecCommand items are forwarded to jsExecutor,
     * EmptyCommand triggers a reset.
     */
    internal val eventRelay: com.jakewharton.rxrelay2.PublishRelay<WebViewCommand> = com.jakewharton.rxrelay2.PublishRelay.create()
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Replaced on each reset; subscribeCommands and initialize bind whichever instance is current
     * when they run.
     */
    private var jsExecutor: JsBridgeExecutor = jsExecutorProvider.get()

    init {
        if (infoProvider.pageName.isEmpty()) {
            // The page reaches this object under this global name when pageName is empty,
            // otherwise under pageName.
            webView.addJavascriptInterface(this, "noteEditor")
        } else {
            webView.addJavascriptInterface(this, infoProvider.pageName)
        }

        subscribeCommands()

        // This subscription is not added to disposables, so the clear() inside it drops only the
        // ExecCommand subscription and the reset keeps working for later EmptyCommands.
        eventRelay.ofType(WebViewCommand.EmptyCommand::class.java)
                .subscribe(
                ActionConsumer({
                    if (Logger.isLoggable(3, null))
                        Logger.log(3, null, null, "Resetting CeJsBridge...")

                    // The old subscription must be removed before resubscribing, or commands would
                    // reach both the old and new executor.
                    disposables.clear()
                    jsExecutor = jsExecutorProvider.get()
                    subscribeCommands()
                }, 0), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private fun initialize() {
        // Only the first caller flips false to true and proceeds; ready is not cleared by a reset,
        // only by an initializer error.
        if (!ready.compareAndSet(false, true))
            return

        if (Logger.isLoggable(4, null))
            Logger.log(4, null, null, "setup ....")

        ceJsInitializer
                .generateInitializer()
                .observeOn(javascriptScheduler)
                .map(ValueMapper({ BridgeRequest.Initialize(it as String) }, 0))
                .subscribe(jsExecutor as io.reactivex.functions.Consumer<Any?>,
                        io.reactivex.functions.Consumer<Throwable> { throwable ->
                            Logger.log(6, null, throwable, null)
                            // Clearing the flag lets a later onWebViewLoaded or "ready" event
                            // attempt initialization again.
                            ready.set(false)
                        })

        // Runs right after subscribing, without waiting for the initializer to emit or reach the
        // executor.
        readyCallback?.run()
    }

    private fun subscribeCommands() {
        // Added to disposables so a reset can remove it before binding the new executor.
        disposables.add(eventRelay
                    .ofType(WebViewCommand.ExecCommand::class.java)
                    .map(ObservableMapper({ BridgeRequest.Command((it as WebViewCommand.ExecCommand).command) }, 0))
                    .subscribe(jsExecutor as io.reactivex.functions.Consumer<Any?>))
    }

    @JavascriptInterface
    fun commandEnabled(id: Int, enabled: Boolean) {
        if (Logger.isLoggable(2, null))
            Logger.log(2, null, null, "command for id " + id + " - enabled :: " + enabled)

        // Each event carries the page's id so native consumers can match it to the command they
        // issued.
        commandRelay.accept(BridgeEvent.TypedEvent.BooleanFlagEvent(id, enabled))
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        if (Logger.isLoggable(2, null))
            Logger.log(2, null, null, "command executed for id $id")

        commandRelay.accept(BridgeEvent.TypedEvent.VoidEvent(id))
    }

    /**
     * Exposed only as a Consumer, so callers can push commands but cannot subscribe to them.
     */
    fun getEventRelay(): io.reactivex.functions.Consumer<WebViewCommand> {
        return eventRelay
    }

    fun getCommandObservable(): io.reactivex.Observable<BridgeEvent> {
        return commandRelay
    }

    fun setReadyCallback(callback: Runnable?) {
        this.readyCallback = callback
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        if (Logger.isLoggable(4, null))
            Logger.log(4, null, null, "handleJavascriptEvent: eventName=$eventName")
        // For PELTELIO templates "ready" starts initialization and is not published; for other
        // templates it goes through the normal lookup below.
        if ("ready" == eventName && infoProvider.templateType === CeClientType.PELTELIO) {
            initialize()
            return true
        }

        var info = info

        // Peltelio payloads may wrap the actual info in an "info" field
        if (infoProvider.templateType === CeClientType.PELTELIO) {
            try {
                val json = JSONObject(info)
                // For example '{"info":"abc"}' becomes "abc"; a payload that is not JSON throws,
                // is logged, and is kept as it was.
                if (json.has("info")) {
                    info = json.optString("info")
                }
            } catch (throwable: Throwable) {
                Logger.log(6, null, throwable, null)
            }
        }

        val notification = CeNotification.fromEventName(eventName)

        val notificationSent = notification?.let {
            // Sensitive notifications are logged without their payload.
            if (it.isSensitive) {
                if (Logger.isLoggable(3, null))
                    Logger.log(3, null, null, "Received notification 'eventName'")
            } else {
                if (Logger.isLoggable(3, null))
                    Logger.log(3, null, null, "Received notification 'eventName' with JSON payload: $info")
            }

            commandRelay.accept(BridgeEvent.CeNotificationRequest(notification, info))
            true
        } ?: false.also {
            if (Logger.isLoggable(3, null))
                Logger.log(3, null, null, "Unhandled CE notification $eventName")
        }

        // Returns true when the event was published either as a CeNotification or as a parsed
        // event, and false when neither recognised it.
        return if (!notificationSent) {
            val ceEvent = ceEventParser.parse(eventName, info) ?.let {
                commandRelay.accept(BridgeEvent.CeJsEvent(it))
                true
            } ?: false

            ceEvent
        } else
            true
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        if (Logger.isLoggable(3, null))
            Logger.log(3, null, null, "onWebViewLoaded is called")

        initialize()
    }

    @JavascriptInterface
    fun onWebViewResized() {
        if (Logger.isLoggable(3, null))
            Logger.log(3, null, null, "on web view resized")
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        if (Logger.isLoggable(2, null))
            Logger.log(2, null, null, "data returned for $id with value $data")

        // Payload is forwarded unchanged as a string for the native side to interpret.
        commandRelay.accept(BridgeEvent.TypedEvent.StringEvent(id, data))
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    fun sendState(id: Int, state: Boolean) {
        if (Logger.isLoggable(2, null))
            Logger.log(2, null, null, "send state callback for id " + id + " - state :: " + state)

        commandRelay.accept(BridgeEvent.TypedEvent.BooleanValueEvent(id, state))
    }

    /**
     * Only logs the version; nothing is stored or published.
     */
    @JavascriptInterface
    fun setVersion(version: String) {
        if (Logger.isLoggable(3, null))
            Logger.log(3, null, null, "set version called :: $version")
    }
}
