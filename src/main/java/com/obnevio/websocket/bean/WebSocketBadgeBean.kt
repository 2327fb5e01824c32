package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * Posted on the bus with the count of unread messages to show on the badge.
 */
@Keep
class WebSocketBadgeBean {
    var badgeCount: Int = 0
}
