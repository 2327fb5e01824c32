/*
 * A timeout fallback for a transcription-time fetch that stops waiting and reports no time if the
 * wallet listener never fired.
 */
package com.obnevio.peltelio.voice

import com.obnevio.wallet.WalletManager
import kotlin.jvm.internal.Ref
import app.lanlevel.MediaHelper

class FetchTimeoutRunnable(private val isCallbackReceived: Ref.BooleanRef,
                           private val timeChangeListener: WalletManager.OnSelectionListener,
                           private val onResult: (Int, String?) -> Unit) : Runnable {
    override fun run() {
        // The wallet listener sets this flag when it answers; if it did, the timeout does nothing.
        if (!isCallbackReceived.element) {
            MediaHelper.logInfo("Transcription time fetch timeout after 30s")
            WalletManager.getInstance().removeSelectionListener(timeChangeListener)
            // Passes zero seconds and null text to the same callback the listener would have
            // called.
            onResult(0, null)
        }
    }
}
