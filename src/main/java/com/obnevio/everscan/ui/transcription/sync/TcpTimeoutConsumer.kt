/*
 * Handles each watchdog tick. If more than DEFAULT_TIMEOUT ms have passed since the last reset, it
 * posts a TCP_ERROR SyncEvent on the default RxBus and stops the timer.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.rxbus.RxBus
import io.reactivex.functions.Consumer
import logging3.Timber as Logger

object TcpTimeoutConsumer : Consumer<Any> {
    override fun accept(tick: Any?) {
        val duration = System.currentTimeMillis() - RealTimeTcpTimer.lastTickTime
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer duration = $duration")
        }
        // Strictly greater, so a gap of 5000 ms passes and 6000 ms fires.
        if (duration > RealTimeTcpTimer.DEFAULT_TIMEOUT) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer 超时了")
            }
            val event = SyncEvent()
            event.syncResult = ResultType.TCP_ERROR
            RxBus.getDefault().post(event)
            // Stopping here means one timeout posts one event until start is called again.
            RealTimeTcpTimer.stop()
        }
    }
}
