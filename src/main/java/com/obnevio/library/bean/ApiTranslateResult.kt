/*
 * Response model, kept from shrinking, pairing the common status fields with a data string.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
class ApiTranslateResult(
        val commonResponse: CommonResponse,
        val data: String
)
