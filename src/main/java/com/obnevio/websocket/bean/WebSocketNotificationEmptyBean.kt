package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * Posted on the bus after a message is stored, so that the message list refreshes.
 */
@Keep
class WebSocketNotificationEmptyBean
