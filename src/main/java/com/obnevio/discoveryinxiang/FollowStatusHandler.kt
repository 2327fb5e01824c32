/*
 * Applies a follow status response to the invite button. The state computed from the two flags
 * picks the text style and the background, and it also records whether the user counts as
 * following.
 */
package com.obnevio.discoveryinxiang

import android.widget.FrameLayout
import android.widget.TextView
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import kotlin.jvm.internal.Lambda

/**
 * 根据 EverHubGetFollowStatusResponse 回传的关注状态更新邀请按钮的 UI。
 */
class FollowStatusHandler(
    private val activity: EverHubFollowActivity
) : Lambda<Unit>(1), (EverHubGetFollowStatusResponse?) -> Unit {

    override operator fun invoke(data: EverHubGetFollowStatusResponse?) {
        // A null response skips every UI update, but loading is still turned off below.
        data?.let {
            // 根据关注状态更新 UI
            val followState = EverHubFollowButton.computeFollowState(it.isFollowing, it.isFollowed)
            activity.findViewById<TextView>(R.id.tv_invite)?.let { view ->
                with(EverHubFollowButton) { view.applyFollowStyle(followState) }
            }
            activity.findViewById<FrameLayout>(R.id.fr_invite).setBackgroundResource(
                EverHubFollowButton.pickBackgroundRes(
                    followState,
                    R.drawable.ic_bg_ever_hub_default,
                    R.drawable.ic_bg_ever_hub_invite
                )
            )
            // Only states 2 and 4 count as following; any other state records false.
            activity.setFollowing(followState == 2 || followState == 4)
        }
        activity.onLoadingStateChanged(false)
    }
}
