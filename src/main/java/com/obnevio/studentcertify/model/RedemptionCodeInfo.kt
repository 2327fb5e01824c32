/*
 * Holds a single nullable redemption code, kept by @Keep against shrinking.
 */
package com.obnevio.studentcertify.model

import androidx.annotation.Keep

@Keep
data class RedemptionCodeInfo(
    val redemptionCode: String?
)
