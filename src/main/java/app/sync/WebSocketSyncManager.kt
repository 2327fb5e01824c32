/*
 * Starts a sync with default SyncService options for message types "1" and "2", which differ only
 * in the reason label. Null beans and other types are ignored.
 */
package app.sync

import com.evernote.client.SyncService
import com.obnevio.websocket.bean.WebSocketReceiveBean

object WebSocketSyncManager : BaseSyncManager(){
    private val TAG = this::class.java.simpleName
    fun dispatch(bean: WebSocketReceiveBean?) {
        if (bean == null)return
        when (bean.type) {
            "1" -> {
                SyncService.startSync(SyncService.SyncOptions(), "$TAG startSyncForProfile")
            }
            "2" -> {
                SyncService.startSync(SyncService.SyncOptions(), "$TAG startSyncForVelviTra")
            }
        }
    }
}
