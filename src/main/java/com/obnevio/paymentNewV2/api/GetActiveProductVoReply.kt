/*
 * Reply with a string code, a message and a nullable product that callers must check.
 */
package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

@Keep
data class GetActiveProductVoReply (
    val code: String,
    val message: String,
    val product: ProductWrapVo?
)
