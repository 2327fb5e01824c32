/*
 * Runs a blocking reconnect loop for the presenter that polls every 3 seconds while the presenter
 * reports ready, and tries to connect the bound pen on each pass. It stops, turning auto-connect
 * off, once the service is connected or the presenter is finished. It also stops when the thread
 * is interrupted.
 */
package com.obnevio.ralverix.connect

import android.util.Log
import com.obnevio.ralverix.notebook.PenBindingManager

/**
 * scheduleReconnectTimer 的重连循环（持发起方 presenter 引用）。
 */
internal class ReconnectLoop(
    private val presenter: RalveRixConnectPresenter
) : Function0<Unit> {
    override fun invoke(): Unit {
        while (presenter.isReady) {
            try {
                run {
                    if (Log.isLoggable(presenter.loggerTag, Log.INFO)) {
                        Log.i(presenter.loggerTag, "RALVERIX::scheduleReconnectTimer running")
                    }
                }
                if (presenter.isServiceConnected || presenter.isFinished) {
                    presenter.setAutoConnect(false)
                    break
                }
                // If Bluetooth is off, auto-connect is off or no pen is bound, the loop only waits
                // and re-checks; it idles rather than exiting.
                if (!presenter.checkBluetoothEnabled() ||
                    presenter.isServiceConnected ||
                    !presenter.isAutoConnect ||
                    !presenter.hasBindPen()
                ) {
                    Thread.sleep(3000)
                    continue
                }
                val mac = PenBindingManager.getInstance().penMac
                // No connect attempt is made for this fixed address; the loop just sleeps and
                // polls again.
                if (mac != "00:00:00:00:00:2F") {
                    presenter.tryConnectPen(mac)
                }
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                if (Log.isLoggable(presenter.loggerTag, Log.INFO)) {
                    Log.i(presenter.loggerTag, "RALVERIX::scheduleReconnectTimer Exception$e")
                }
                break
            }
        }
    }
}
