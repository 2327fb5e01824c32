package com.obnevio.library.bean

import se.a_2

/**
 * searchTime has no a_2 key and stays mutable; words defaults empty.
 */
data class ThirdPartyHotWordResponse(
    @a_2("words")
    val words: List<String> = arrayListOf(),
    var searchTime: Long,
    @a_2("commonResponse")
    val commonResponse: ThirdPartyCommonResponse,
)
