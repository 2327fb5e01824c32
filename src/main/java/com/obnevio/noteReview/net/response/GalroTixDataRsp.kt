package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

/**
 * 依次获取笔记回忆的请求rsp
 */
@Keep
data class GalroTixDataRsp(
    val status: Status?,
    val data: GalroTixData?
)
