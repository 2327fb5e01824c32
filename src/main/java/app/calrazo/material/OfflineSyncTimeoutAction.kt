/*
 * Detects a stalled offline sync. Each call compares bytesReceived with the value saved at the
 * previous call and reports a timeout when they match: a value of 500 saved, then 500 again, gives
 * a timeout.
 */
package app.calrazo.material

import io.reactivex.functions.Consumer
import logging3.Timber as Logger

object OfflineSyncTimeoutAction : Consumer<Long> {
    override fun accept(pulse: Long?) {
        if (OfflineSyncManager.bytesReceived == OfflineSyncManager.pendingIndex) {
            OfflineSyncManager.handleError("sync offline file timeout")
        } else {
            OfflineSyncManager.pendingIndex = OfflineSyncManager.bytesReceived
        }
        Logger.i { "[EVER_PIN] - sync offline time out" }
    }
}
