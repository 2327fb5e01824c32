/*
 * Holds one page of search results: the material list plus the paging counters for totals, page
 * size and current page, as the server sends them.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as JsonKey

data class ThirdPartySearchResult(
    @JsonKey("data")
    val data: List<ThirdPartyMaterial>,
    @JsonKey("totalCount")
    val totalCount: Int,
    @JsonKey("totalPage")
    val totalPage: Int,
    @JsonKey("perPage")
    val perPage: Int,
    @JsonKey("curPage")
    val curPage: Int
)
