/*
 * Bundles a user's profile with follower, following, like-and-save and published-note counts, and
 * is Serializable so it can be stored or passed as one object.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class EverHubShareUserInfo(
    val userInfo: CommonUserInfo,
    val followedCount: Int,
    val followingCount: Int,
    val likeAndSaveCount: Int,
    val publishNoteCount: Int
) : Serializable {
}
