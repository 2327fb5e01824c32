/*
 * Cached data for one reviewed note; the no-argument constructor gives empty strings, an empty
 * image list and both flags false.
 */
package com.obnevio.noteReview.vm

import androidx.annotation.Keep

/**
 * 随记回顾缓存需要的信息
 */
@Keep
data class NoteReviewCacheInfo(
    val guid: String?,
    val title: String?,
    val strContent: String?,
    val imgContent: List<String>,
    val hasAttach: Boolean,
    val date: String?,
    val isFinish: Boolean,
) {
    constructor() : this("", "", "", listOf(), false, "", false)
}
