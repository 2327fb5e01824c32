/*
 * Content kinds to filter by, each mapped to integer codes 0 to 2.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 * 可选过滤的内容类型
 */
@Keep
enum class FilterType(val value: Int) {
    ALL_NOTE(0),    // 全部笔记
    NOTE_BOOK(1),   // 某个笔记本
    TAG(2),         // 某个标签
}
