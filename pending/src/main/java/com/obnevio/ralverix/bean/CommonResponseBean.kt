package com.obnevio.ralverix.bean

import se.a_2
import java.io.Serializable

open class CommonResponseBean : Serializable {
    /**
     * Starts as a non-null child bean holding code 0 and empty msg.
     */
    var commonResponse: CommonResponseChildBean = CommonResponseChildBean()

    class CommonResponseChildBean {
        @a_2("code")
        var code: Int = 0

        @a_2("msg")
        var msg: String = ""
    }
}
