package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

/**
 * 取消签约的请求参数
 */
@Keep
data class CancelMembershipAutorenewRequest (
        val memberType: String,
        val orderNumber: String
)
