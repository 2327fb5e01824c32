/*
 * Reply pairing an integer result code and message with nullable feature data.
 */
package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

@Keep
data class GetSkuFeatureReply (
    val resultCode: Int,
    val resultMessage: String,
    val data: SkuFeatureData?
)
