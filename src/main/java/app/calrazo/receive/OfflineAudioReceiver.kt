/*
 * Passes each non-empty offline audio packet to OfflineSyncManager.addPacket. Null or empty
 * packets are only logged.
 */
package app.calrazo.receive

import app.calrazo.material.OfflineSyncManager
import logging3.Timber as Logger

class OfflineAudioReceiver : BaseReceiver(112) {

    override fun onReceive(data: ByteArray?) {
        Logger.i { "[EVER_PIN] - get offline audio data!" }
        if (data != null && data.isNotEmpty()) {
            OfflineSyncManager.addPacket(data)
        } else {
            Logger.w { "[EVER_PIN] - offline data is empty!" }
        }
    }
}
