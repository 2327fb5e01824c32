package actionevent

import com.obnevio.calrazo.sync.OfflineAudioSync
import command.CommandListener
import logging3.Timber as Logger

/**
 * Command 112 (offline audio): each frame of a file being synced goes to the sync's queue.
 */
class BaseInfoActionEventListener : CommandListener {

    override fun cmd(): Byte = 112

    override fun onReceive(data: ByteArray?) {
        if (data != null && data.isNotEmpty()) {
            OfflineAudioSync.offerData(data)
        } else if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "[EVER_PIN] - offline data is empty!")
        }
    }
}
