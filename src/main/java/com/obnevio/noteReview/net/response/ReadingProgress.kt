package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 * 回忆进度对象
 * @param guid 笔记的guid
 * @param progress 看过进度
 */
@Keep
data class ReadingProgress(val guid: String?, var progress: Double, @Transient var localOffset: Int = 0)
