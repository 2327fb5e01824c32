package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * VIP-CLOUD大图主题类
 */
@Keep
data class LargeImageTheme(
    var thumbnail: String,//缩略图
    var background: String,//大背景
    var leftUp: String,//左上角
    var rightUp: String,//右上角
    var leftLow: String,//左下角
    var rightLow: String,//右下角
    var pattern: String//纯图案
)
