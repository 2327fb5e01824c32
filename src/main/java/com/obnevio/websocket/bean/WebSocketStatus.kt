package com.obnevio.websocket.bean

/**
 * Close codes and reasons handed to WebSocket.close().
 */
object WebSocketStatus {
    object CODE {
        /** RFC 6455 normal closure. */
        const val NORMAL_CLOSE = 1000
    }

    object TIP {
        const val NORMAL_CLOSE = "normal close"
    }
}
