package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Base of the velvitra response beans. commonResponse starts with status 0 and an empty msg.
 */
open class CommonResponseBean : Serializable {
    var commonResponse: CommonResponseChildBean =
        CommonResponseChildBean()

    class CommonResponseChildBean : Serializable {
        @SerializedName("status")
        var status: Int = 0

        @SerializedName("msg")
        var msg: String = ""
    }
}
