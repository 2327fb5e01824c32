package com.obnevio.library.bean

import se.a_2

/**
 * data may be null; commonResponse is never null.
 */
data class ThirdPartyDetailResponse(
    @a_2("data")
    val data: ThirdPartyMaterial?,
    @a_2("commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
