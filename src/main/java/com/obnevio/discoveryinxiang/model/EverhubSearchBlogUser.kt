/*
 * Describes one author search hit: ids, nickname, avatar, counters, registration time, a score and
 * nickname fragments to highlight.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class EverhubSearchBlogUser(
    val userId: Int,
    val nickname: String,
    val avatarUrl: String,
    val publishCounter: Int,
    val registerTime: Long,
    val encryptedUserId: String,
    val followedCounter: Int,
    val score: Double,
    val highlightUserNameFragments: ArrayList<String>
)
