package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * 购买类型
 *
 * @property id Int
 */
enum class ThirdPartyPurchaseType(val id: Int) {
    /**
     * 免费
     */
    @SerializedName("0") FREE(0),

    /**
     * 付费
     */
    @SerializedName("1") PAID(1),

    /**
     * 已购买
     */
    @SerializedName("2") PURCHASED(2),

    /**
     * 会员可用
     */
    @SerializedName("3") VIP(3),
}
