/*
 * Holds an outgoing socket message as an id, a type and a serializable Data payload, and builds
 * that payload from a received one so it can be sent back.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketSendBean : Serializable {
    var id: String = ""
    var type: String = ""
    var data = Data()


    class Data : Serializable {
        var msgType: String = ""
        var clientActionType: Int = 0
        var receiverId: String = ""
        var title: String = ""
        var content: String = ""
        var time: String = ""
        var agree: String = ""
        var guid: String = ""
        var isRead: Boolean = false
        var senderId: String = ""
        var shard: String = ""
        var customData: String = ""
    }

    companion object {
        /**
         * Copies all twelve Data fields one by one into a new Data. A field later added to both
         * Data classes keeps its default here unless a matching line is added.
         */
        fun receiveDataToSendData(rDara: WebSocketReceiveBean.Data): Data {
            val data = Data()
            data.msgType = rDara.msgType
            data.clientActionType = rDara.clientActionType
            data.receiverId = rDara.receiverId
            data.title = rDara.title
            data.content = rDara.content
            data.time = rDara.time
            data.agree = rDara.agree
            data.guid = rDara.guid
            data.isRead = rDara.isRead
            data.senderId = rDara.senderId
            data.shard = rDara.shard
            data.customData = rDara.customData
            return data
        }
    }
}
