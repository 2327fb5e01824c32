package com.obnevio.everheadset.translate

import androidx.annotation.Keep
import com.obnevio.library.bean.CommonResponse

/**
 * Either part may be absent, so callers must handle null.
 */
@Keep
data class TranslateTextResponse(
    @field:se.a_2("commonResponse") val commonResponse: CommonResponse? = null,
    @field:se.a_2("data") val data: TranslateItemText? = null,
)
