package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

/**
 * 签约的数据
 */
@Keep
data class GetUserAutorenewInfoData (
    val serviceLevel: String,
    val memberType: String,
    val npd: String,
    val status: String,
    val orderNumber: String,
    val nextChargeData: String,
    val nextRightsDue: String,
    val productCode: String,
    val updated: String,
    val payType: Int
)
