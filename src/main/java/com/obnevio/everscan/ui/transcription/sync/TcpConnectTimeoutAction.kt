/*
 * Per-tick check for RealTimeTcpConnectTimer. It measures the time since startTime, and once that
 * passes five seconds it posts a SyncEvent with TCP_ERROR and stops the timer.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.rxbus.RxBus as AppEventBus
import logging3.Timber as Logger

object TcpConnectTimeoutAction : (Long) -> Unit {
    override fun invoke(tick: Long) {
        val duration = System.currentTimeMillis() - RealTimeTcpConnectTimer.startTime
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer duration = $duration")
        }
        // Exactly 5000 ms does not trigger the error. A markStartTime call restarts the count; for
        // example, a reset at 4 s delays the error until after 9 s.
        if (duration > 5 * 1000) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer 超时了")
            }
            val syncEvent = SyncEvent()
            syncEvent.syncResult = ResultType.TCP_ERROR
            AppEventBus.getDefault()
                .post(syncEvent)
            RealTimeTcpConnectTimer.stop()
        }
    }
}
