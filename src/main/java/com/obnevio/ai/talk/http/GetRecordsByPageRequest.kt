/*
 * Paging request pairing a page size with a pageBreak string, both required.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class GetRecordsByPageRequest(
    val pageSize: Int,
    val pageBreak: String
)
