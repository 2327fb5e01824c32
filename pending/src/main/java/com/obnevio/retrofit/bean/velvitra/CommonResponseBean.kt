package com.obnevio.retrofit.bean.velvitra

import se.a_2
import java.io.Serializable

/**
 * Base of the velvitra response beans. commonResponse starts with status 0 and an empty msg.
 */
open class CommonResponseBean : Serializable {
    var commonResponse: CommonResponseChildBean =
        CommonResponseChildBean()

    class CommonResponseChildBean {
        @a_2("status")
        var status: Int = 0

        @a_2("msg")
        var msg: String = ""
    }
}
