package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 * 回忆笔记过滤类。
 * @param filterRangeType 回忆范围类型
 * @param includeGuid 指定回忆的笔记的GUID列表
 */
@Keep
data class RecallFilterItems(var filterRangeType: RecallNoteFilterRangeType,
                             var includeGuid: List<String>? = null)
