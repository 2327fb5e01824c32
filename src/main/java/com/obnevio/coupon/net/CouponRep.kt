/*
 * Data class for a reply body whose only field is a nested JSON status object.
 */
package com.obnevio.coupon.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CouponRep(
    @SerializedName("status") val status: Status
)
