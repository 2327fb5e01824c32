/*
 * Bridges JavaScript running in a CeWebView to Rx streams. The dispatcher registers itself as a
 * JavaScript interface, and page callbacks (events, data, states, command results) become requests
 * pushed on requestRelay, which callers read through requests(). Commands flow the other way:
 * ExecCommand events accepted through eventConsumer() become Command actions fed into the current
 * executor, while an EmptyCommand drops that subscription and takes a fresh executor from the
 * provider. Setup sends the initializer script to the executor once, triggered by onWebViewLoaded
 * or, for Peltelio templates, by a "ready" event.
 */
package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.JavascriptInterface
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.webview.CeWebView
import initializer.Initializer as CeJsInitializer
import client.CeClientType as EditorType
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams as JsInfoBridge
import com.evernote.android.ce.javascript.bridge.JsBridgeExecutor as ItemBuilder
import com.evernote.android.ce.javascript.bridge.BridgeEvent as JsRequest
import com.evernote.android.ce.javascript.bridge.WebViewCommand as JsEvent
import com.evernote.android.ce.javascript.bridge.BridgeRequest as JsAction
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Provider
import logging3.Timber as Logger
import org.json.JSONObject

@Suppress("KDocMissingDocumentation", "UndocumentedPublicFunction")
@SuppressLint("CheckResult")
class EventDispatcher internal constructor(
    private val ceJsInitializer: CeJsInitializer,
    webView: CeWebView,
    private val infoProvider: JsInfoBridge,
    private val jsExecutorProvider: Provider<ItemBuilder>,
    private val javascriptScheduler: Scheduler,
    private val ceEventParser: CeJavascriptEventParser
) {

    /**
     * JavascriptInterface methods run on a WebView background thread, so compareAndSet keeps setup
     * to a single run even if onWebViewLoaded and "ready" both arrive.
     */
    private val started = AtomicBoolean(false)
    private val requestRelay: PublishRelay<JsRequest> = PublishRelay.create()
    private val eventRelay: PublishRelay<JsEvent> = PublishRelay.create()
    private val disposables = CompositeDisposable()
    /**
     * Replaced on every reset; each subscription keeps delivering to whichever instance was
     * current when it was made.
     */
    private var executor: ItemBuilder

    init {
        executor = jsExecutorProvider.get()
        // The page's script reaches these methods through a global object named after pageName, or
        // BRIDGE_NAME when pageName is empty.
        if (infoProvider.pageName.isEmpty()) {
            webView.addJavascriptInterface(this, BRIDGE_NAME)
        } else
            webView.addJavascriptInterface(this, infoProvider.pageName)
        subscribeEventExecutor()
        // This reset subscription is not added to disposables, so clear() leaves it in place and
        // it keeps working across resets.
        eventRelay.ofType(JsEvent.EmptyCommand::class.java)
            .subscribe {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Resetting CeJsBridge...")
                }
                // Disposing first stops the old executor from receiving commands; without it, each
                // command would reach both executors.
                disposables.clear()
                executor = jsExecutorProvider.get()
                subscribeEventExecutor()
            }
    }

    private fun startSetup() {
        if (!started.compareAndSet(false, true)) {
            return
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "setup ....")
        }

        // This subscription is not in disposables, so a reset does not cancel it, and it keeps
        // targeting the executor taken at setup time.
        ceJsInitializer.generateInitializer()
            .observeOn(javascriptScheduler)
            .map { script -> JsAction.Initialize(script) }
            .subscribe(executor)
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "onWebViewLoaded is called")
        }
        startSetup()
    }

    @JavascriptInterface
    fun onWebViewResized() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "on web view resized")
        }
    }

    @JavascriptInterface
    fun setVersion(version: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "set version called :: $version")
        }
    }

    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        if (Logger.isLoggable(Log.INFO, null)) {
            // payloads of sensitive notifications are not logged
            val sensitive = CeNotification.lookup[eventName]?.isSensitive == true
            Logger.log(
                Log.INFO,
                null,
                null,
                if (sensitive) "handleJavascriptEvent: eventName=$eventName"
                else "handleJavascriptEvent: eventName=$eventName, info=$info"
            )
        }
        // Peltelio reports readiness through the "ready" event, which starts the setup right away.
        if (eventName == "ready" && infoProvider.templateType == EditorType.PELTELIO) {
            // The "ready" event only triggers setup; it is reported as handled and is not
            // forwarded as a request.
            startSetup()
            return true
        }
        // A mutable copy, so the Peltelio unwrapping below can replace the payload.
        @Suppress("NAME_SHADOWING")
        var info = info
        if (infoProvider.templateType == EditorType.PELTELIO) {
            // Peltelio wraps the payload in an "info" field.
            try {
                // Example: '{"info":"abc"}' becomes "abc". A payload without an "info" key stays
                // unchanged, and invalid JSON throws, which is logged while the original text is
                // kept.
                val json = JSONObject(info)
                if (json.has("info")) {
                    info = json.optString("info")
                }
            } catch (e: Throwable) {
                Logger.log(Log.ERROR, null, e, null)
            }
        }
        // The result is true when the event is a known notification, since let returns the
        // non-null Unit from accept. Otherwise the lambda logs and yields false, and the parser
        // decides: true only if it returns an event, which is then emitted as CeJsEvent.
        return (CeNotification.lookup[eventName]?.let {
            if (it.isSensitive) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Received notification '$eventName'")
                }
            } else {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Received notification '$eventName' with JSON payload: $info")
                }
            }
            requestRelay.accept(
                JsRequest.CeNotificationRequest(
                    it,
                    info
                )
            )
        } != null || {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Unhandled CE notification $eventName")
            }
            false
        }() || ceEventParser.parse(
            eventName,
            info
        )?.also { requestRelay.accept(JsRequest.CeJsEvent(it)) } != null)
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "data returned for $id with value $data")
        }
        // Each typed callback emits its id and value unchanged as a TypedEvent variant on the
        // calling WebView thread, without filtering.
        requestRelay.accept(JsRequest.TypedEvent.StringEvent(id, data))
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    fun sendState(id: Int, state: Boolean) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "send state callback for id $id - state :: $state")
        }
        requestRelay.accept(JsRequest.TypedEvent.BooleanValueEvent(id, state))
    }

    @JavascriptInterface
    fun commandEnabled(id: Int, enabled: Boolean) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "command for id $id - enabled :: $enabled")
        }
        requestRelay.accept(JsRequest.TypedEvent.BooleanFlagEvent(id, enabled))
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "command executed for id $id")
        }
        requestRelay.accept(JsRequest.TypedEvent.VoidEvent(id))
    }

    /**
     * Returns the relay itself, so accepting an event runs the ExecCommand and EmptyCommand
     * handlers synchronously on the caller's thread.
     */
    fun eventConsumer(): Consumer<JsEvent> {
        return eventRelay
    }

    /**
     * PublishRelay is hot: a subscriber only sees requests emitted after it subscribes.
     */
    fun requests(): Observable<JsRequest> = requestRelay

    private fun subscribeEventExecutor() {
        // Kept in disposables so that an EmptyCommand can detach the old executor before
        // subscribing the new one.
        disposables.add(eventRelay
            .ofType(JsEvent.ExecCommand::class.java)
            .map { jsAct ->  JsAction.Command(jsAct.command)}
            .subscribe(executor)
        )
    }

    /**
     * Used as the interface name when pageName is empty.
     */
    companion object {
        /**
         * The default name of the bridge
         */
        const val BRIDGE_NAME: String = "noteEditor"
    }
}
