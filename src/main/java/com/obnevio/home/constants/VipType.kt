package com.obnevio.home.constants

import androidx.annotation.Keep

/**
 * Each constant maps to one GiftConfig flag in SuperVipConfig.
 */
@Keep
enum class VipType {
    PLUS, // Plus
    PRE,  // 高级版
    PRO,
    SVIP, // 超级会员
}
