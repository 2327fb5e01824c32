package com.obnevio.paywall.discount.bean

import se.a_2

open class PayWallDiscountBean {

    /**
     * Nullable, unlike the string fields below, which start as empty strings.
     */
    @a_2("text")
    var text: PayWallTextBean? = null

    @a_2("promo_code")
    var promotionCode: String = ""

    class PayWallTextBean{

        @a_2("cn")
        var cn:String = ""

        @a_2("en")
        var en:String = ""
    }
}
