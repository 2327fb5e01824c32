package app.sync2

import com.evernote.markup.tasks.CreatePdfTask
import com.obnevio.websocket.bean.WebSocketReceiveBean

object WebSocketSyncHandler: CreatePdfTask() {

    private val TAG = WebSocketSyncHandler::class.java.simpleName

    /**
     * Null beans and types other than "1", "2" and "5" are ignored. All three start the same sync
     * and differ only in the reason string passed.
     */
    fun dispatchMessage(bean: WebSocketReceiveBean?) {
        if (bean == null) {
            return
        }
        when (bean.getType()) {
            "1" -> {
                startSync("$TAG startSyncForProfile")
            }
            "2" -> {
                startSync("$TAG startSyncForVelviTra")
            }
            "5" -> {
                startSync("$TAG startSyncForTranscription")
            }
        }
    }
}
