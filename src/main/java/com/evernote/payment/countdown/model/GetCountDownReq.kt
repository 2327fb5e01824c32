/*
 * Request naming a countdown position, which defaults to "yx_cashier" when omitted.
 */
package com.evernote.payment.countdown.model

import androidx.annotation.Keep

@Keep
data class GetCountDownReq(
    val position: String = "yx_cashier"
)
