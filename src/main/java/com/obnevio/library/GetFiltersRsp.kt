/*
 * Filter response: nullable filter data plus a nullable common response block.
 */
package com.obnevio.library

import androidx.annotation.Keep
import com.obnevio.library.bean.ThirdPartyCommonResponse

@Keep
data class GetFiltersRsp(
    val data: FilterData?,
    val commonResponse: ThirdPartyCommonResponse?
)
