package com.obnevio.library.bean

import se.a_2

data class ThirdPartyCommonResponse(
    @a_2("msg")
    val msg: String,
    @a_2("status")
    val status: Int
) {
    /**
     * Only status 0 counts as success; msg is ignored.
     */
    val success: Boolean
        get() = status == ResponseStatus.SUCCESS.id
}
