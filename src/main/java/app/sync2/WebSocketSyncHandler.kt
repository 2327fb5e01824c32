/*
 * Turns incoming websocket messages into sync runs. A bean whose type is "1", "2" or "5" starts
 * SyncService with default options and a reason string naming the trigger, while a null bean or
 * any other type does nothing.
 */
package app.sync2

import app.sync.BaseSyncManager
import com.evernote.client.SyncService
import com.obnevio.websocket.bean.WebSocketReceiveBean

object WebSocketSyncHandler: BaseSyncManager() {

    private val TAG = WebSocketSyncHandler::class.java.simpleName

    fun dispatchMessage(bean: WebSocketReceiveBean?) {
        if (bean == null) {
            return
        }
        when (bean.type) {
            "1" -> {
                // All three types start the same default sync; only the reason label differs.
                SyncService.startSync(SyncService.SyncOptions(), "$TAG startSyncForProfile")
            }
            "2" -> {
                SyncService.startSync(SyncService.SyncOptions(), "$TAG startSyncForVelviTra")
            }
            "5" -> {
                SyncService.startSync(SyncService.SyncOptions(), "$TAG startSyncForTranscription")
            }
        }
    }
}
