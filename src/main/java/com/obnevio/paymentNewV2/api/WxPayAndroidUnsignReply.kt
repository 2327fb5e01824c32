/*
 * Server reply to the WeChat Pay unsign call: result, code, message.
 */
package com.obnevio.paymentNewV2.api

import androidx.annotation.Keep

@Keep
data class WxPayAndroidUnsignReply(
    val result: String,
    val resultCode: Int,
    val resultMessage: String
)
