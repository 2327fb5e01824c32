/*
 * Carries the follow flags between the viewer and a user, on top of whatever CommonResponseBean
 * declares.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

@Keep
data class EverHubGetFollowStatusResponse(
    val isFollowed: Boolean,
    val isFollowing: Boolean
) : CommonResponseBean()
