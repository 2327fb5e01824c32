package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

/**
 *@param follow 是否关注公众号
 *@param bindYx 是否绑定覆印
 */
@Keep
data class FollowStatusData (
    val follow : Boolean,
    val bindYx : Boolean,
)
