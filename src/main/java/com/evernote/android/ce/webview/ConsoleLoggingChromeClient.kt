/*
 * Forwards JavaScript console messages from a WebView to the app logger with no tag, mapping
 * WARNING, ERROR and DEBUG to the matching Android priorities and every other level to INFO.
 */
package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import logging3.Timber as Logger

class ConsoleLoggingChromeClient : WebChromeClient() {
    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        val message = cm.message()
        when (cm.messageLevel()) {
            ConsoleMessage.MessageLevel.WARNING -> {
                // Each branch checks loggability first, so a suppressed priority skips the log
                // call entirely.
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, null, message)
                }
            }
            ConsoleMessage.MessageLevel.ERROR -> {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, message)
                }
            }
            ConsoleMessage.MessageLevel.DEBUG -> {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, message)
                }
            }
            else -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, message)
                }
            }
        }
        // Returning true marks the message as handled, so WebChromeClient's default console
        // handling does not run.
        return true
    }
}
