/*
 * Promotion placements, each carrying its own int value from 0 through 8, matching declaration
 * order.
 */
package com.obnevio.coupon.model

import androidx.annotation.Keep

@Keep
enum class PromotionType(val value :Int) {
    PROMOTION_TYPE_PLACEHOLDER(0),

    BANNER(1),

    CARD(2),

    FULL_SCREEN(3),

    BUTTON_BAR(4),

    TOP_BAR(5),

    COUPON_CASHIER(6),

    COUPON_PURCHASED_PAGE(7),

    COUPON_CENTER(8);
}
