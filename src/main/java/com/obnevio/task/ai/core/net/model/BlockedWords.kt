package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep

/**
 * 注释：屏蔽词
 */
@Keep
data class BlockedWords (
    var beginPosition: Int,
    var endPosition: Int,
    var matchItem: String
)
