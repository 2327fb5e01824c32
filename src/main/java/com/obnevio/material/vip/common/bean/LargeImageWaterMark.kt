package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * VIP-CLOUD长图水印类: the watermark's font (sans, serif, monospace), its colour as #RRGGBB and the
 * client it is made for (0 for this app).
 */
@Keep
data class LargeImageWaterMark(
    var wordForm: String?,//字型
    var color: String?,//颜色
    var clientType: Int//客户端类型
)
