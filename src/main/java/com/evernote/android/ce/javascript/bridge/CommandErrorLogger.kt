/*
 * Error callback that logs a failed command with its envelope, and only when level 6 logging is
 * enabled.
 */
package com.evernote.android.ce.javascript.bridge

import ce.bridge.CeCommandEnvelope
import logging3.Timber as Logger

internal class CommandErrorLogger(
    private val jsCommand: CeCommandEnvelope
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, e, "Could not execute command :: $jsCommand")
        }
    }
}
