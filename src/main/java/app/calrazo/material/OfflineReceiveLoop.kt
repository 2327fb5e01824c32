package app.calrazo.material

import logging3.Timber as Logger

object OfflineReceiveLoop : () -> Unit {

    override fun invoke() {
        while (OfflineSyncManager.syncing) {
            if (OfflineSyncManager.packetQueue.isEmpty()) {
                // Blocks until downloadLock is notified while no packet is queued.
                synchronized(OfflineSyncManager.downloadLock) {
                    OfflineSyncManager.downloadLock.wait()
                }
            }

            // Recheck after waking, so a cleared syncing flag ends the loop.
            if (!OfflineSyncManager.syncing) {
                break
            }

            OfflineSyncManager.processNextPacket()
        }

        // Packets still queued when syncing stopped are processed here.
        while (OfflineSyncManager.packetQueue.isNotEmpty()) {
            OfflineSyncManager.processNextPacket()
        }

        Logger.w { "[EVER_PIN] -  over receive data thread!" }
    }
}
