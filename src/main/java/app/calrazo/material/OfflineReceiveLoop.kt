package app.calrazo.material

import logging3.Timber as Logger

object OfflineReceiveLoop : () -> Unit {

    override fun invoke() {
        while (OfflineSyncManager.syncing) {
            // Blocks until downloadLock is notified while no packet is queued. The check is made
            // under the lock, so a packet or stop signalled just before the wait is not missed.
            synchronized(OfflineSyncManager.downloadLock) {
                if (OfflineSyncManager.syncing && OfflineSyncManager.packetQueue.isEmpty()) {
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
