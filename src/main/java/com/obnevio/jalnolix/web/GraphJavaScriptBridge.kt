/*
 * Connects the graph page's JavaScript with native code in both directions. Outgoing commands
 * become scripts queued on a JsExecutor, and each script ends by calling
 * noteEditor.commandExecuted with its id. The page's replies arrive through the
 * @JavascriptInterface methods, which resolve pending results kept per id in four CallbackRegistry
 * instances bound to mHandler. Page events are parsed by GraphEventRegistry and handed to
 * eventInvoker. The page's ready signal is posted to mHandler and then passed to the executor.
 */
package com.obnevio.jalnolix.web

import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.annotation.Keep

import com.evernote.AppPrefs
import com.evernote.note.composer.richtext.ce.CallbackRegistry
import com.evernote.note.composer.richtext.ce.CeElement
import com.evernote.note.composer.richtext.ce.JsExecutor
import com.evernote.ui.util.EnWebView
import com.google.gson.Gson
import app.graph.events.GraphEvent
import app.graph.events.GraphEventRegistry
import logging3.Timber as Logger

import java.util.Locale
import java.util.concurrent.CountDownLatch

@Keep
open class GraphJavaScriptBridge constructor(val mHandler: Handler, val webView: EnWebView, val eventInvoker: (GraphEvent) -> Unit) {
    private var mIgnoreWebViewLoadedEvent = false
    private val onReadyRunnable = Runnable { jsExecutor.onReady() }
    lateinit var jsExecutor: JsExecutor

    /**
     * Each registry maps a command id to a pending result of its type, and resolve and cancel both
     * act by that id.
     */
    private val queryValueCallbacks = CallbackRegistry<String>(mHandler)
    private val queryStateCallbacks = CallbackRegistry<Boolean>(mHandler)
    private val execCommandCallbacks = CallbackRegistry<Int>(mHandler)
    private val queryCommandEnabledCallbacks = CallbackRegistry<Boolean>(mHandler)

    companion object {
        private const val TAG = "GraphJavaScriptBridge_"

        /** What onReadyRunnable does: tells the executor the page is ready, on mHandler's thread. */
        @JvmStatic
        fun invokeOnReady(bridge: GraphJavaScriptBridge) {
            bridge.jsExecutor.onReady()
        }
    }

    init {
        // The ready script calls the bridge by the name it is registered under in JavaScript, so
        // the page's call lands in onReady below.
        jsExecutor = JsExecutor(webView, "noteEditor.onReady()")
    }

    /**
     * Acts only on the thread named JavaBridge and only while the blockJavascriptCallbacks test
     * preference is set; it then parks that thread for good, swallowing each interrupt and waiting
     * again on a new latch that is never counted down.
     */
    private fun checkBlockingForever() {
        if (Thread.currentThread().name == "JavaBridge" && AppPrefs.TestPrefs.blockJavascriptCallbacks.value) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, TAG + "Blocking the JavaScript forever")
            }
            while (true) {
                try {
                    CountDownLatch(1).await()
                } catch (e: InterruptedException) {
                    //NOOP
                }
            }
        }
    }

    @JavascriptInterface
    fun commandEnabled(id: Int, enabled: Boolean) {
        checkBlockingForever()
        queryCommandEnabledCallbacks.resolve(id, enabled)
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        checkBlockingForever()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, TAG + "commandExecuted " + id)
        }
        // The id serves as both key and value, so a waiter on execCommandCallbacks gets back the
        // id of the finished command.
        execCommandCallbacks.resolve(id, id)
    }

    /**
     * A String value goes into the script unquoted, so it must already be valid JavaScript. Other
     * non-null values are JSON-encoded by Gson, and a null value leaves the argument out. For
     * SETUP_KNOWLEDGE_GRAPH with null and id 7, the script is
     * EN.execCommand('setupKnowledgeGraph');noteEditor.commandExecuted(7);
     */
    fun execCommand(graphCommand: GraphJavaScriptCommand.Command, value: Any?) {
        val jsId = GraphJavaScriptCommand.nextId()
        var stringVal: String? = null

        if (value != null) {
            if (value is String) {
                stringVal = value
            } else {
                val gson = Gson()
                stringVal = gson.toJson(value)
            }
        }

        // Locale.US keeps the %d id in ASCII digits whatever the device locale.
        val jsExec: String = Locale.US.run {
            ("%s;" + "noteEditor.commandExecuted(%d);").format(this, graphCommand.jsExec(stringVal), jsId)
        }
        val raw = GraphJavaScriptCommand(graphCommand, jsExec, jsId)

        val id = raw.id
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}execCommand(): id:$id")
        }
        jsExecutor.submit(raw)
    }

    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean {
        try {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${TAG}event name is $eventName")
            }
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${TAG}event info is $info")
            }
            // The method returns true once this finishes without throwing, even when the name is
            // unregistered and no event is delivered; it returns false only when parsing or
            // eventInvoker throws.
            val event: GraphEvent? = GraphEventRegistry.createEventFromJson(eventName, info)
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${TAG}event CeEvent is $event")
            }
            if (event != null) {
                eventInvoker(event)
            } else if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, TAG + "event is null or not register!")
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @JavascriptInterface
    fun onReady() {
        checkBlockingForever()
        // Posting moves the executor's onReady call from the bridge thread to mHandler's thread.
        mHandler.post(onReadyRunnable)
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
    }

    @JavascriptInterface
    fun onWebViewResized() {
        checkBlockingForever()
    }

    fun removeById(id: Int): CeElement? {
        // Callbacks are cancelled only when the executor still held an element with this id;
        // otherwise nothing changes and null is returned.
        val raw: CeElement? = jsExecutor.takeById(id)
        if (raw != null) {
            execCommandCallbacks.cancel(id)
            queryStateCallbacks.cancel(id)
            queryValueCallbacks.cancel(id)
            queryCommandEnabledCallbacks.cancel(id)
        }
        return raw
    }

    fun reset() {
        jsExecutor.reset()
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        checkBlockingForever()
        queryValueCallbacks.resolve(id, data)
    }

    @JavascriptInterface
    fun sendState(id: Int, state: Boolean) {
        checkBlockingForever()
        queryStateCallbacks.resolve(id, state)
    }

    fun setIgnoreOnWebViewLoadedEvent(mIgnoreWebViewLoadedEvent: Boolean) {
        this.mIgnoreWebViewLoadedEvent = mIgnoreWebViewLoadedEvent
    }

    fun shutdown() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, TAG + "SHUTTING DOWN BRIDGE")
        }
        // Queues the shutdown sentinel behind any scripts already submitted.
        jsExecutor.submit(JsExecutor.SHUTDOWN_COMMAND)
    }

    /**
     * The annotation exposes toString to the page as well, and it returns a fixed name.
     */
    @JavascriptInterface
    override fun toString(): String {
        return "graph_javascript_interface"
    }
}
