/*
 * Payment response with a required integer code and optional result and message strings.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip.model

import androidx.annotation.Keep

@Keep
data class SuperVipPaymentRsp(
    val result: String? = null,
    val resultCode: Int,
    val resultMessage: String? = null
)
