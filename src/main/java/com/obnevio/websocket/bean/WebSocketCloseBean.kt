package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * Posted on the bus to ask the open connection to close.
 */
@Keep
class WebSocketCloseBean
