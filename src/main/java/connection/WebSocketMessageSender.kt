package connection

/**
 * Something that sends a text message over an open WebSocket connection (the heartbeat goes
 * through it).
 */
interface WebSocketMessageSender {
    fun sendMessageToServer(msg: String)
}
