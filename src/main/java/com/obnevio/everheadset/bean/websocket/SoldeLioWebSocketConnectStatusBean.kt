/*
 * Serializable reply holding a code, a data string, a message and a mutable status flag that can
 * change after construction.
 */
package com.obnevio.everheadset.bean.websocket

import androidx.annotation.Keep
import java.io.Serializable

/**
 * websocket连接的返回体，status 表示连接状态
 */

@Keep
data class SoldeLioWebSocketConnectStatusBean(val code : Int,val data : String, val message : String,var status : Boolean) : Serializable{

    /**
     * When only code, data and message are given, status starts false.
     */
    constructor(code : Int,data : String, message : String) : this(code,data,message,false)
    /**
     * The status-only form fills code with -1, and data and message with empty strings.
     */
    constructor(status: Boolean) : this(-1,"","",status)

}
