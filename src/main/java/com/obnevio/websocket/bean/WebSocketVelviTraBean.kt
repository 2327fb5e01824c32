/*
 * Serializable socket notice carrying a type code and a spaceId; type starts at -1, which matches
 * none of the four companion constants.
 */
package com.obnevio.websocket.bean

import java.io.Serializable

class WebSocketVelviTraBean : Serializable {
    /**
     * 类型
     * 0 通用
     * 1 自己被移除群聊/共享组
     * 2 删除空间
     * 3 停止共享
     **/
    var type: Int = -1
    var spaceId: String = ""

    companion object {
        val NORMAL = 0
        val REMOVE_MEMBER = 1
        val DELETE_SPACE = 2
        val STOP_SHARE_SPACE = 3
    }
}
