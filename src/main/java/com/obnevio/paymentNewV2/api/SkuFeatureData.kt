/*
 * One SKU's billing period and length, recurrence flag, service level and platform.
 */
package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

@Keep
data class SkuFeatureData(
    val skuCode: String,
    val period: String,
    val periodValue: Int,
    val recurring: Boolean,
    val serviceLevel: String,
    val platform: String
)
