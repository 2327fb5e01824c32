/*
 * Describes one user in a follow list with the viewer's three follow flags; blogUser defaults to
 * null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowUser(
    val blogUser: BlogUser? = null,
    val isFollowed: Boolean,
    val isFollowing: Boolean,
    val isViewer: Boolean
)
