/*
 * Two recall scopes: all notes, or only the notes listed by GUID.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 * 回忆范围类型
 */
@Keep
enum class RecallNoteFilterRangeType {
    RECALL_FILTER_ALL,                  // 回忆全部笔记
    RECALL_FILTER_GUID                  // 回忆指定GUID笔记
}
