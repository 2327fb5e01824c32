/*
 * Wraps a dialog handler as a callback that calls showGuideIfNeeded.
 */
package com.obnevio.everreccard.helper

internal class ConnectionDialogHandlerAction(private val handler: EverRecCardConnectionDialogHandler) : () -> Unit {
    override fun invoke() {
        handler.showGuideIfNeeded()
    }
}
