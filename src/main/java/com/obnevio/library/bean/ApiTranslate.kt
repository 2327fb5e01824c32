/*
 * Response model, kept from shrinking, that carries only the common status fields.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslate(
        val commonResponse: CommonResponse
)
