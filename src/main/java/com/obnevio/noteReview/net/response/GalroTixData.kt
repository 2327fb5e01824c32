package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 * 拉取笔记回忆结果对象
 * @param data 本次拉取的回忆列表数据
 * @param createTime 服务端本次数据的生成时间戳
 * @param latestNoteGuid 服务端最新的一篇笔记的guid，可空
 */
@Keep
data class GalroTixData(
    val data: MutableList<ReadingProgress>? = null,
    val createTime: Long,
    val latestNoteGuid: String? = null,
)
