package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

/**
 * 取消签约的回复
 */
@Keep
data class AliPayAndroidUnsignReply (
    val result: String,
    val resultCode: Int,
    val resultMessage: String
)
