/*
 * Runs a polling loop on its own thread that tries to reconnect the bound pen every three seconds
 * for as long as the presenter allows auto-connect.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.notebook.PenBindingManager

internal class ReconnectTimerTask(private val presenter: RalveRixConnectPresenter) : () -> Unit {
    override fun invoke() {
        while (presenter.autoConnectAllowed) {
            try {
                if (logging3.Timber.isLoggable(4, null)) {
                    logging3.Timber.log(4, null, null, "RALVERIX::scheduleReconnectTimer running")
                }
                // The loop ends once the service is connected or the presenter is finished, and
                // reconnectEnabled is cleared on the way out.
                if (!(presenter.isServiceConnected || presenter.finished)) {
                    // 如果此时保存的 MAC 地址不为空，就去连接
                    if (presenter.checkBluetoothEnabled() && !presenter.isServiceConnected && presenter.reconnectEnabled && presenter.hasBoundPen()) {
                        // If the presenter's checks pass but no pen is bound here, the loop just
                        // sleeps and tries again.
                        if (PenBindingManager.getInstance().isPenBound) { // 已绑定
                            val btAddress: String = PenBindingManager.getInstance().penMac
                            presenter.connectPen(btAddress)
                        }
                        Thread.sleep(3000)
                        continue
                    }
                    Thread.sleep(3000)
                    continue
                }
                presenter.reconnectEnabled = false
                break
            } catch (e: InterruptedException) {
                if (logging3.Timber.isLoggable(4, null)) {
                    logging3.Timber.log(4, null, null, "RALVERIX::scheduleReconnectTimer Exception$e")
                }
                break
            }
        }
    }
}
