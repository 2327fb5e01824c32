/*
 * Plain enum of four platform kinds, without any parcel support.
 */
package com.obnevio.coupon.model

import androidx.annotation.Keep

@Keep
enum class PromotionPlatformType {
    PROMOTION_PLATFORM_TYPE_PLACEHOLDER,

    PC,

    MOBILE,

    WEB
}
