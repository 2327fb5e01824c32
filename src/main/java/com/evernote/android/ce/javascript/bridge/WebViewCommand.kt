/*
 * WebView commands: ExecCommand carries a command envelope; EmptyCommand carries nothing.
 */
package com.evernote.android.ce.javascript.bridge

import ce.bridge.CeCommandEnvelope

sealed class WebViewCommand {

    data class ExecCommand(
        val command: CeCommandEnvelope
    ) : WebViewCommand()

    object EmptyCommand : WebViewCommand()
}
