/*
 * Response pairing a result code with a countdown that may be null.
 */
package com.evernote.payment.countdown.model

import androidx.annotation.Keep

@Keep
data class GetCountDownRsp(
    val code: Int,
    val countdown: CountDown? = null
)
