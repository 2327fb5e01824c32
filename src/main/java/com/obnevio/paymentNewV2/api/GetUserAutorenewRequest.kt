/*
 * Request body naming the member type whose auto-renewal status is queried.
 */
package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

@Keep
data class GetUserAutorenewRequest(
    val memberType: String
)
