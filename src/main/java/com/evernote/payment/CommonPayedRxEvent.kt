package com.evernote.payment

import androidx.annotation.Keep

/**
 * @param success true表示支付成功
 */
@Keep
data class CommonPayedRxEvent(val success: Boolean)
