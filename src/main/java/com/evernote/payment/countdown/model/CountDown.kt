/*
 * Carries a countdown's start, end and current values, with optional position and message.
 */
package com.evernote.payment.countdown.model

import androidx.annotation.Keep

@Keep
open class CountDown(
    val position: String? = null,
    val start: Long,
    val end: Long,
    val current: Long,
    val message: String? = null
)
