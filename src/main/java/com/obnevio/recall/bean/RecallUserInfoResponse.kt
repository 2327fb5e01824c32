/*
 * Wraps a recall user-info result with its status and a mutable last-request timestamp.
 */
package com.obnevio.recall.bean

import androidx.annotation.Keep

@Keep
data class RecallUserInfoResponse(
        val status: Status,
        /**
         * 当前的返回结果
         */
        val data: ReCallUserInfo,
        /**
         * 上次的请求时间戳
         */
        var lastRequestTime: Long
)
