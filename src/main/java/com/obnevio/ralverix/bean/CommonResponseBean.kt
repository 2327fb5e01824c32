/*
 * Open Serializable base for responses; its commonResponse field starts as a fresh child bean with
 * code 0 and an empty msg.
 */
package com.obnevio.ralverix.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class CommonResponseBean : Serializable {
    var commonResponse: CommonResponseChildBean = CommonResponseChildBean()

    class CommonResponseChildBean : Serializable {
        @SerializedName("code")
        var code: Int = 0

        @SerializedName("msg")
        var msg: String = ""
    }
}
