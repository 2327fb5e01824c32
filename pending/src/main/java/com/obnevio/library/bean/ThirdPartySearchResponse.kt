package com.obnevio.library.bean

import se.JsonKey

/**
 * searchResult is nullable, so callers must handle a missing result.
 */
data class ThirdPartySearchResponse(
    @JsonKey("searchResult")
    val searchResult: ThirdPartySearchResult?,
    @JsonKey("commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
