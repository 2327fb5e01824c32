/*
 * Gson-parsed search reply, where searchResult is nullable and commonResponse is declared
 * non-null.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as JsonKey

data class ThirdPartySearchResponse(
    @JsonKey("searchResult")
    val searchResult: ThirdPartySearchResult?,
    @JsonKey("commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
