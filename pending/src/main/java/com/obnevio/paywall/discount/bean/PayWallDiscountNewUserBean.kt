package com.obnevio.paywall.discount.bean

import se.a_2

open class PayWallDiscountNewUserBean {

    @a_2("target_account_type")
    var targetAccountType: String = ""

    @a_2("promo_code")
    var promotionCode: String = ""

    /**
     * Starts at zero until a value is set.
     */
    @a_2("days")
    var days: Int = 0

    @a_2("icon")
    var icon: IconBean? = null

    /**
     * Either size may be null; each holds a light and a dark string, empty until set.
     */
    class IconBean{

        @a_2("2x")
        var x2:IconSizeBean? = null

        @a_2("3x")
        var x3:IconSizeBean? = null

        class IconSizeBean{

            @a_2("light")
            var light:String = ""

            @a_2("dark")
            var dark:String = ""

        }

    }
}
