/*
 * Holds one user's recall promo data: the single-use and multi-use promo codes, their best savings
 * percentages, and the expiry and usage flags.
 */
package com.obnevio.recall.bean

import androidx.annotation.Keep

@Keep
data class ReCallUserInfo(
        /**
         * 当前使用的promo code
         */
        val promoCode: String,
        /**
         * 使用promo code之后，用户在本次购买中最大可省的百分比
         */
        val percentSaved: Int,
        val superPromoCode: String,
        /**
         * 如果用户可以使用多次优惠码进行购买，这里代表最高可省钱的百分比
         */
        val superPercentSaved: Int,
        /**
         * 当前优惠码的有效时间
         */
        val expirate: String,
        val expireDuration: Int,
        /**
         * 用户是否使用过优惠码或者参与过折扣活动，true代表使用过或参与过
         */
        val used: Boolean,
        var clickedBanner: Boolean
)
