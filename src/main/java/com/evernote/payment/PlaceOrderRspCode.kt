/*
 * Gives each order-placement result a fixed integer code in value.
 */
package com.evernote.payment

import androidx.annotation.Keep

@Keep
enum class PlaceOrderRspCode(val value: Int) {
    FAILED(0),
    SUCCESS(1),
    EXCEPTION(2),
    USER_UPDATED(3),
    INVALID_COUPON(4);

}
