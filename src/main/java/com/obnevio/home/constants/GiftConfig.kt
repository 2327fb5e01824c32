/*
 * Gift flags per membership tier, parsed from JSON by SuperVipConfig.
 */
package com.obnevio.home.constants

import androidx.annotation.Keep

@Keep
data class GiftConfig(
    val plus: Boolean = false,   // Plus
    val premium: Boolean = false, // 高级版
    val pro: Boolean = false,    // PRO
    val svip: Boolean = false,   // 超级会员
)
