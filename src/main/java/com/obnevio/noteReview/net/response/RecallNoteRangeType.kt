/*
 * Time windows that limit which notes are recalled, declared from unrestricted down to one month.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 * 回忆笔记时间范围类型
 */
@Keep
enum class RecallNoteRangeType {
    RECALL_TIME_ALL,                    // 全部范围
    RECALL_TIME_IN_YEAR,                // 一年内
    RECALL_TIME_IN_6_MONTHS,            // 6个月内
    RECALL_TIME_IN_3_MONTHS,            // 3个月内
    RECALL_TIME_IN_1_MONTHS             // 1个月内
}
