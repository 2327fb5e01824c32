/*
 * Fetches the follow status and publishes it, with both flags false when the call returns null.
 */
package com.obnevio.noteReview.vm

import com.obnevio.noteReview.net.response.FollowStatusData

/**
 * 获取关注状态
 */
internal suspend fun NoteReviewSettingVM.followStatusContinuation() {
    val followStatus = api.followStatus2()
    followStatusLiveData.value = followStatus ?: FollowStatusData(false, false)
}
