package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * VIP-CLOUD字体类
 */
@Keep
data class CloudFont(
    var wordFormPackage: String,//字型集合
    var wordFormExample: String,//大字型例句
    var wordFormBlackExample: String//大字型黑色例句
)
