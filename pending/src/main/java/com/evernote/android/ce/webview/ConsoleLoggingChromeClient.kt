package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import log.core.Logger

class ConsoleLoggingChromeClient : WebChromeClient() {
    /**
     * WARNING, ERROR and DEBUG map to the same Logger levels; any other level is logged as INFO.
     */
    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        val message = cm.message()
        when (cm.messageLevel()) {
            ConsoleMessage.MessageLevel.WARNING -> {
                if (Logger.shared.isLoggable(Log.WARN, null)) {
                    Logger.shared.write(Log.WARN, null, null, message)
                }
            }
            ConsoleMessage.MessageLevel.ERROR -> {
                if (Logger.shared.isLoggable(Log.ERROR, null)) {
                    Logger.shared.write(Log.ERROR, null, null, message)
                }
            }
            ConsoleMessage.MessageLevel.DEBUG -> {
                if (Logger.shared.isLoggable(Log.DEBUG, null)) {
                    Logger.shared.write(Log.DEBUG, null, null, message)
                }
            }
            else -> {
                if (Logger.shared.isLoggable(Log.INFO, null)) {
                    Logger.shared.write(Log.INFO, null, null, message)
                }
            }
        }
        // Returning true marks the message handled, so WebView does not log it itself.
        return true
    }
}
