package com.obnevio.ralverix.bean

import androidx.annotation.Keep

/** 卡片是否隐藏 false：不隐藏  true：隐藏 **/
@Keep
data class ClipperCardEvent(val isHide: Boolean)
