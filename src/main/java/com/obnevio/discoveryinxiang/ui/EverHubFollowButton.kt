/*
 * A follow button that shows one of four relationship states (1 neither follows, 2 you follow them
 * only, 3 they follow you only, 4 mutual) as text, text colour, left icon and container
 * background. Callers push a state in through setStateByResponse or setStateByFollowState, which
 * also store the userId and tracking source that a click needs. Until a userId is set, clicks do
 * nothing. A click swaps the text for a spinner, records a tracking event and calls
 * FollowApi.follow. Its callback hides the spinner and feeds the returned status back through
 * setStateByResponse, so a null result restores the earlier state. The companion holds the
 * state-to-style mappings, which depend only on their arguments.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.net.FollowApi
import com.obnevio.discoveryinxiang.util.ShareTracker

/**
 * 关注按钮
 */
class EverHubFollowButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * 关注或取消关注成功后的回调，Boolean 表示是否为取消关注
     */
    private var followClickedListener: ((Boolean) -> Unit)? = null

    /**
     * Set by both setState methods and sent with each click's tracking event; it may stay null.
     */
    private var trackingSource: String? = null

    /**
     * Null until a setState method runs; while it is null, onFollowButtonClicked returns before
     * doing anything.
     */
    private var userId: String? = null

    /**
     * 关注类型
     * 1:双未关
     * 2:已关注 你关注了对方但是对方没有关注你
     * 3:被关注未关注 对方关注你但是你没有关注
     * 4:互相关注
     */
    private var followState = 1

    private lateinit var tvFollow: TextView

    private lateinit var progressLoading: ProgressBar

    private lateinit var frameContainer: FrameLayout

    /**
     * Inflating with attachToRoot true puts the layout's views inside this FrameLayout, so the
     * lookups below find them; the lateinit fields must be assigned here before any setState call
     * touches them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.btn_ever_hub_follow, this, true)
        tvFollow = findViewById(R.id.tv_follow)
        progressLoading = findViewById(R.id.progress_loading)
        frameContainer = findViewById(R.id.fr_follow)
        tvFollow.setOnClickListener {
            onFollowButtonClicked(it)
        }
    }

    /**
     * A visible spinner marks a request in flight, so a second tap cannot start a second request.
     */
    private fun onFollowButtonClicked(v: View) {
        // 显示转圈圈后不允许再点
        if (progressLoading.visibility == View.VISIBLE) {
            return
        }
        val id = userId ?: return
        // 加载中使用已关注的背景样式
        applyBackground(null)
        // 显示出进度，按钮文字部分不可见
        tvFollow.visibility = View.INVISIBLE
        progressLoading.visibility = View.VISIBLE
        // States 2 and 4 mean the user already follows, so the tap sends an unfollow; for example,
        // followState 3 gives false and a follow request.
        val isDoUnFollowed = followState == 2 || followState == 4
        ShareTracker.trackSocialEvent(
                if (isDoUnFollowed) {
                    "click_button_unfollow"
                } else {
                    "click_button_follow"
                },
                null,
                trackingSource,
                "2022"
        )
        // The callback gets the new follow status, or null when the request fails, and always
        // clears the loading view first.
        FollowApi.follow(
                id,
                isDoUnFollowed,
                true
        ) {
            hideLoading()
            // Passes the stored userId and trackingSource back unchanged, so this call only
            // refreshes the visual state.
            setStateByResponse(it, userId = userId, trackingSource = trackingSource)
            if (it != null) {
                // The listener fires only on a non-null response and gets true for an unfollow.
                followClickedListener?.invoke(isDoUnFollowed)
            }
        }
    }

    private fun hideLoading() {
        tvFollow.visibility = View.VISIBLE
        progressLoading.visibility = View.GONE
    }

    fun setFollowClickedEvent(listener: ((Boolean) -> Unit)?) {
        this.followClickedListener = listener
    }

    /**
     * 根据获取关注关系的信息设置关注状态
     * @param response 获取关注关系的请求结果
     * @param userId 用户id
     * @param trackingSource 埋点Source
     */
    fun setStateByResponse(
            response: EverHubGetFollowStatusResponse?,
            userId: String?,
            trackingSource: String?
    ) {
        // The fields are stored before the null check, so they update even when the response is
        // missing.
        this.userId = userId
        this.trackingSource = trackingSource
        // On null, re-applying the current followState redraws the text and background and
        // replaces the loading background set on click.
        if (response == null) {
            // 获取关注关系失败了，回到之前的状态
            setFollowState(followState)
        } else {
            setStateByFollowState(response.isFollowing, response.isFollowed, userId, trackingSource)
        }
    }

    /**
     * 根据双方是否互相关注的信息设置关注状态
     * @param isFollowing 自己是否已关注对方
     * @param isFollowed 对方是否已关注自己
     */
    fun setStateByFollowState(
            isFollowing: Boolean,
            isFollowed: Boolean,
            userId: String?,
            trackingSource: String?
    ) {
        this.userId = userId
        this.trackingSource = trackingSource
        setFollowState(computeFollowState(isFollowing, isFollowed))
    }

    /**
     * 设置关注状态，并更新文字、颜色和背景
     */
    private fun setFollowState(@IntRange(from = 1, to = 4) newState: Int) {
        // followState is the only record of the state, and onFollowButtonClicked reads it to
        // choose between follow and unfollow.
        followState = newState
        tvFollow.applyFollowStyle(newState)
        applyBackground(newState)
    }

    /**
     * A null state, used while loading, gets the followed drawable, because pickBackgroundRes
     * gives the follow drawable only for 1 and 3.
     */
    private fun applyBackground(newState: Int?) {
        frameContainer.setBackgroundResource(
                pickBackgroundRes(
                        newState,
                        R.drawable.bg_ever_hub_followed,
                        R.drawable.bg_ever_hub_follow
                )
        )
    }

    /**
     * 设置文字大小
     */
    fun setTextSizeCustom(size: Float) {
        tvFollow.textSize = size
    }

    companion object FollowStateHelper {
        /**
         * 根据关注状态设置文字、颜色和图标
         */
        fun TextView.applyFollowStyle(newState: Int) {
            // Any value outside 1 to 4 falls back to state 1's text, and the same fallback applies
            // to colour and icon below.
            this.text = resources.getString(
                    when (newState) {
                        1 -> R.string.follow_none
                        2 -> R.string.followed
                        3 -> R.string.follow_back
                        4 -> R.string.follow_both
                        else -> R.string.follow_none
                    }
            )
            this.setTextColor(
                    ContextCompat.getColor(
                            context,
                            when (newState) {
                                1, 3 -> {
                                    R.color.yxcommon_day_ffffff
                                }
                                2, 4 -> {
                                    R.color.ever_hub_follow_color
                                }
                                else -> R.color.yxcommon_day_ffffff
                            }
                    )
            )
            // Only states 1 and 3 get a left icon; 0 clears any icon left from an earlier state.
            this.setCompoundDrawablesWithIntrinsicBounds(
                    when (newState) {
                        1, 3 -> {
                            R.drawable.ic_ever_hub_follow
                        }
                        2, 4 -> {
                            0
                        }
                        else -> {
                            0
                        }
                    }, 0, 0, 0
            )
        }

        /**
         * 根据是否互相关注的信息计算关注状态
         */
        fun computeFollowState(
                isFollowing: Boolean?,
                isFollowed: Boolean?
        ) = when {
            // 未关注
            (isFollowing != true) && (isFollowed != true) -> 1
            // 已关注
            (isFollowing == true) && (isFollowed != true) -> 2
            (isFollowing != true) -> 3
            else -> 4
        }

        /**
         * 根据关注状态选择背景资源
         * @param state 关注状态
         */
        fun pickBackgroundRes(
                state: Int?,
                followedResId: Int,
                followResId: Int
        ) = if (state == 1 || state == 3) {
            // States 1 and 3, where the user does not follow yet, get the follow drawable; every
            // other value, including null, gets the followed one.
            followResId
        } else {
            followedResId
        }
    }
}
