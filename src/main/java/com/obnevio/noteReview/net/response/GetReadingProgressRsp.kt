/*
 * Response carrying a status and the cloud list of note recall progress.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

/**
 * 获取云端笔记回忆过进度列表的返回对象
 */
@Keep
data class GetReadingProgressRsp(val status: Status?= null, val data: Data?) {

    /**
     * The list parameter defaults to an empty list.
     */
    @Keep
    data class Data(val readingProgresses: List<ReadingProgress> = listOf())

}
