/*
 * Gson-mapped new-user discount payload: a target account type, a promotion code, a day count and
 * icon strings keyed by scale (2x, 3x) and theme (light, dark).
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountNewUserBean {

    @SerializedName("target_account_type")
    var targetAccountType: String = ""

    @SerializedName("promo_code")
    var promotionCode: String = ""

    /**
     * Stays 0 when the JSON has no days field, just as the nested icon objects stay null when
     * absent.
     */
    @SerializedName("days")
    var days: Int = 0

    @SerializedName("icon")
    var icon: IconBean? = null

    class IconBean{

        @SerializedName("2x")
        var x2:IconSizeBean? = null

        @SerializedName("3x")
        var x3:IconSizeBean? = null

        class IconSizeBean{

            @SerializedName("light")
            var light:String = ""

            @SerializedName("dark")
            var dark:String = ""

        }

    }
}
