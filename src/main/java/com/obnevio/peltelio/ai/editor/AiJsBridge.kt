/*
 * Connects native code with the editor page in a WebView in both directions. Each outgoing command
 * is first registered by id in a callback registry, then submitted through jsExecutor. The page
 * replies by calling commandExecuted, sendData, sendState or commandEnabled with that id, and the
 * matching registry is resolved. Page events are parsed and handed to eventInvoker. At startup,
 * onWebViewLoaded runs setup, which builds the init string off the main thread, and the page's
 * later onReady call is posted to mHandler; after shutdown, queryCommandValue answers null at
 * once.
 */
package com.obnevio.peltelio.ai.editor

import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.core.util.Consumer
import com.evernote.note.composer.richtext.ce.CallbackRegistry
import com.evernote.note.composer.richtext.ce.CeElement
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.JsExecutor
import com.evernote.ui.util.EnWebView
import aimodel.AiModelBase as CeEvent
import events.CeEventFactory
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger

@Keep
class AiJsBridge(
    private val mHandler: Handler,
    val webView: EnWebView,
    private val eventInvoker: (CeEvent) -> Unit,
    private val getSetupParamInvoker: () -> String
) {

    companion object {
        private const val TAG = "AiJsBridge_"

        /** Hands the setup string, built off the main thread, to the step that initializes the editor with it. */
        @JvmStatic
        fun invokeSetupCallback(callback: (Any?) -> Any?, setupParam: Any?) {
            callback(setupParam)
        }
    }

    /**
     * Built once and posted on each onReady call, so JsExecutor.onReady runs on mHandler's thread
     * instead of the thread that called into the bridge.
     */
    private val onReadyRunnable = Runnable { jsExecutor.onReady() }
    /**
     * Starts true and is cleared only by shutdown; only queryCommandValue reads it.
     */
    private var isActive = true
    private var queryValueCallbacks: CallbackRegistry<String?>? = CallbackRegistry<String?>(mHandler)
    private var queryStateCallbacks: CallbackRegistry<Boolean>? = CallbackRegistry<Boolean>(mHandler)
    private var execCommandCallbacks: CallbackRegistry<Int>? = CallbackRegistry<Int>(mHandler)
    private var queryCommandEnabledCallbacks: CallbackRegistry<Boolean>? = CallbackRegistry<Boolean>(mHandler)
    lateinit var jsExecutor: JsExecutor

    init {
        // Assigned here in init, so the lateinit field is set before any bridge method can run;
        // the string names the page-side ready call handed to JsExecutor.
        jsExecutor = JsExecutor(webView, "noteEditor.onReady()")
    }

    /**
     * The bridge will call this function once the content is ready
     */
    @JavascriptInterface
    fun onReady() {
        mHandler.post(onReadyRunnable)
    }

    /**
     * 在后台获取初始化参数，并在主线程交给jsExecutor初始化
     */
    fun setup(callerName: String) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}loadCe  $callerName initialize()")
        }
        // The setup string is produced by getSetupParamInvoker on the io scheduler, and
        // jsExecutor.init then runs with it on the main thread.
        Single.fromCallable { getSetupParamInvoker.invoke() }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { sb ->
                jsExecutor.init(sb, false)
            }
    }

    /**
     * webview加载后回调
     */
    @JavascriptInterface
    fun onWebViewLoaded() {
        setup("onWebViewLoaded")
    }

    /**
     * 处理JS事件。
     *
     * return  bool 处理过程中发生异常时返回false
     */
    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean {
        // Returns true even when the event name is unknown and nothing is dispatched, and false
        // only when parsing or eventInvoker throws; eventInvoker runs on the calling thread, not
        // on mHandler.
        return try {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${TAG}event name is $eventName")
            }
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${TAG}event info is $info")
            }
            val ceEvent: CeEvent? = CeEventFactory.parse(eventName, info)
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${TAG}event CeEvent is $ceEvent")
            }
            if (ceEvent != null) {
                eventInvoker.invoke(ceEvent)
            } else {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}event is null or not register!")
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}commandExecuted $id")
        }
        // The id is also passed as the value, so a callback registered for command 7 receives 7.
        execCommandCallbacks?.resolve(id, id)
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        queryValueCallbacks?.resolve(id, data)
    }

    @JavascriptInterface
    fun sendState(id: Int, state: Boolean) {
        queryStateCallbacks?.resolve(id, state)
    }

    @JavascriptInterface
    fun commandEnabled(id: Int, enabled: Boolean) {
        queryCommandEnabledCallbacks?.resolve(id, enabled)
    }

    @JavascriptInterface
    override fun toString(): String {
        return "ai_javascript_interface"
    }

    fun shutdown() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}SHUTTING DOWN BRIDGE")
        }
        // The shutdown command is submitted before the flag is cleared; after that,
        // queryCommandValue stops submitting.
        jsExecutor.submit(JsExecutor.SHUTDOWN_COMMAND)
        isActive = false
    }

    fun removeById(id: Int): CeElement? {
        // The same id is cancelled in each of the four registries, but only when jsExecutor held
        // an element for it.
        val element: CeElement? = jsExecutor.takeById(id)
        if (element != null) {
            execCommandCallbacks?.cancel(id)
            queryStateCallbacks?.cancel(id)
            queryValueCallbacks?.cancel(id)
            queryCommandEnabledCallbacks?.cancel(id)
        }
        return element
    }

    fun reset() {
        jsExecutor.reset()
    }

    /**
     * 执行js命令  简单命令
     */
    fun execCommand(commandBuilder: CeJavascriptCommand.CommandBuilder) {
        // Registers once with a null callback.
        execCommand(commandBuilder, true, null)
    }

    /**
     * 执行js命令
     */
    fun execCommand(
        commandBuilder: CeJavascriptCommand.CommandBuilder,
        once: Boolean,
        callback: Consumer<Int?>?
    ) {
        execCommand(commandBuilder.build(), once, callback)
    }


    /**
     * 执行js命令
     */
    fun execCommand(
        command: CeJavascriptCommand,
        once: Boolean,
        callback: Consumer<Int?>?
    ) {
        // Because registration comes before submit, a reply that arrives at once still finds its
        // callback.
        execCommandCallbacks?.register(command.id, once, callback)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}execCommand(): id: ${command.id} ### $command")
        }
        jsExecutor.submit(command)
    }

    /**
     * 查询js命令的值
     */
    fun queryCommandValue(
        cb: CeJavascriptCommand.CommandBuilder,
        once: Boolean,
        callback: Consumer<String?>
    ) {
        val command: CeElement = cb.buildValueCommand()
        if (!isActive) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                    Log.ERROR, null, null,
                    "${TAG}queryCommandValue() called when not active - command: $command"
                )
            }
            // Answers null synchronously on the caller's thread and submits nothing.
            callback.accept(null)
            return
        }
        queryValueCallbacks!!.register(command.getId(), once, callback)
        jsExecutor.submit(command)
    }
}
