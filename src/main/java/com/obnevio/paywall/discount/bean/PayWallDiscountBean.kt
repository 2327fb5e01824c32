/*
 * Gson-mapped paywall discount payload: a promotion code plus display text held in separate cn and
 * en strings, empty by default.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountBean {

    @SerializedName("text")
    var text: PayWallTextBean? = null

    @SerializedName("promo_code")
    var promotionCode: String = ""

    class PayWallTextBean{

        @SerializedName("cn")
        var cn:String = ""

        @SerializedName("en")
        var en:String = ""
    }
}
