/*
 * Holds one page of a follow list, where both the user list and the pagination may be null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class EverHubFollowListResponse(
    val follower: ArrayList<EverHubFollowUser>?,
    val pagination: NotePagination?
)
