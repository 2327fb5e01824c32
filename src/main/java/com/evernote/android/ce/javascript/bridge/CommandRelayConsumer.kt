/*
 * Ignores the disposable it receives and, each time it is invoked, pushes the held command into
 * the bridge's event relay as an ExecCommand.
 */
package com.evernote.android.ce.javascript.bridge

import ce.bridge.CeCommandEnvelope

internal class CommandRelayConsumer(
    private val adapter: CeJsBridgeAdapter,
    private val jsCommand: CeCommandEnvelope
) : (io.reactivex.disposables.Disposable) -> Unit {

    override fun invoke(disposable: io.reactivex.disposables.Disposable) {
        adapter.ceJsBridge.eventRelay.accept(WebViewCommand.ExecCommand(jsCommand))
    }
}
