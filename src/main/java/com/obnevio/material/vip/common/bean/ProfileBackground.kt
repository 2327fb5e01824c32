package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * VIP-CLOUD个人主页背景类
 */
@Keep
data class ProfileBackground(
    var thumbnail: String?,//缩略图
    var background: String?//背景大图
)
