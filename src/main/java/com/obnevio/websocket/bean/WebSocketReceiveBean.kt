/*
 * Serializable model of a received socket message, with type and id at the top level and a nested
 * Data for the payload. Every field defaults to a non-null value except subType. Data's helpers
 * derive button visibility from msgType and agree.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketReceiveBean : Serializable {
    var type: String = ""
    var id: String = ""
    var data: Data = Data()

    /**
     * Only type "26" is excluded; any other value, including the default empty string, counts as
     * unread.
     */
    fun shouldCountAsUnread(): Boolean {
        return type != "26"
    }

    class Data : Serializable {
        var receiverId: String = ""
        var subType: Int? = null
        var senderId: String = ""
        var content: String = ""
        var title: String = ""
        var agree: String = ""
        var msgType: String = ""
        var isRead: Boolean = false
        var clientActionType: Int = 0
        var guid: String = ""
        var time: String = ""
        // 跳转地址
        var url = ""
        var shard = ""
        var customData = ""
        /**
         * 是否显示同意按钮
         */
        fun showAgreed() = msgType == "1" && agree == "1"

        /**
         * 是否显示拒绝按钮
         */
        fun showRefused() = msgType == "1" && agree == "2"

        /**
         * 是否显示查看按钮
         */
        fun showViewDetail() = msgType == "2"

        /**
         * 是否显示 待操作 标签
         */
        fun showOperation() = msgType == "1" && agree == "0"
    }
}
