package latex

import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.core.util.Consumer
import com.evernote.android.ce.event.LatexEventParser
import com.evernote.note.composer.richtext.ce.CallbackRegistry
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.JsExecutor
import com.evernote.ui.util.EnWebView
import logging3.Timber as Logger

/**
 * The JavaScript interface of the LaTeX editor page (added to the web view as "noteEditor"): runs
 * the commands of LatexController on the page one at a time (the page answers each with
 * noteEditor.onReady()), and hands the page's events to the host.
 */
@Keep
class LatexJsBridge(
    private val host: LatexDialogHost,
    private val eventParser: LatexEventParser?,
    private val handler: Handler,
    webView: EnWebView
) {
    private val jsExecutor = JsExecutor(webView, "noteEditor.onReady()")
    private var execCommandCallbacks: CallbackRegistry<Int>? = CallbackRegistry<Int>(handler)
    private var editorReady = false

    /** The page calls this once loaded and after each command: the first call tells the host. */
    @JavascriptInterface
    fun onReady() {
        handler.post {
            if (!editorReady) {
                editorReady = true
                host.onEditorReady()
            }
            jsExecutor.onReady()
        }
    }

    /** An event of the page; false when it could not be handled. */
    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean {
        return try {
            val event = eventParser?.parse(eventName, info ?: "")
            if (event != null) {
                host.onLatexEvent(event)
            } else if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "LatexJsBridge: event $eventName is not registered")
            }
            true
        } catch (e: Exception) {
            Logger.log(6, null, e, "LatexJsBridge: event $eventName failed")
            false
        }
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        execCommandCallbacks?.resolve(id, id)
    }

    /** Runs the command on the page; callback hears the command's id once the page has run it. */
    @Suppress("UNCHECKED_CAST")
    fun execute(builder: CeJavascriptCommand.CommandBuilder, sync: Boolean, callback: Consumer<*>?) {
        val command = builder.build()
        execCommandCallbacks?.register(command.id, sync, callback as Consumer<Int>?)
        jsExecutor.submit(command)
    }

    /** Stops the page's executor (the web view is released) and drops the pending callbacks. */
    fun dispose() {
        jsExecutor.submit(JsExecutor.SHUTDOWN_COMMAND)
        execCommandCallbacks = null
    }
}
