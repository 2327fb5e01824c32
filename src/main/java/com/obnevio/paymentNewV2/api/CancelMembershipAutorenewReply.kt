package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

/**
 * 取消自动续费的Reply
 */
@Keep
data class CancelMembershipAutorenewReply (
    val code: Int,
    val message: String
)
