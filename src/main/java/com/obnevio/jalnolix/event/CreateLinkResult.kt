package com.obnevio.jalnolix.event

import androidx.annotation.Keep

/**
 * 创建链接结果的事件
 * @param successful 是否成功
 */
@Keep
data class CreateLinkResult(val successful: Boolean)
