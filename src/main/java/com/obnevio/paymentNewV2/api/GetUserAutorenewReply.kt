package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

/**
 * 签约的回复
 */
@Keep
data class GetUserAutorenewReply (
    val code: Int,
    val message: String,
    val data: GetUserAutorenewInfoData?
)
