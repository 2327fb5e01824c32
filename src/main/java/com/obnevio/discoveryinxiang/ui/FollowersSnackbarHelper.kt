/*
 * Shows a Snackbar announcing new followers. loadFollowersCount asks FollowApi for the count and
 * passes it on only when it is above zero. showFollowersSnackbar anchors the bar to the first
 * child of the activity's content view, strips the bar's own background, padding and child
 * weights, and inflates a custom message layout into it whose text is clickable.
 */
package com.obnevio.discoveryinxiang.ui

import com.google.android.material.snackbar.Snackbar as HackedSnackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.evernote.payment.ClickDispatcher
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnevio.R
import com.obnevio.discoveryinxiang.net.FollowApi

/**
 * FollowersSnackbar相关显示逻辑
 *
 */
object FollowersSnackbarHelper {

    /**
     * Shows nothing when the activity is absent or finishing, or when the content view has no
     * first child.
     */
    private fun showFollowersSnackbar(activity: FragmentActivity?, count: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.apply {
            HackedSnackbar.make(this, "", BaseTransientBottomBar.LENGTH_SHORT).apply bar@{
                (view as? ViewGroup)?.run {
                    setBackgroundColor(activity.resources.getColor(R.color.transparent))
                    setPadding(0, 0, 0, 0)
                    // The standard text and action children get zero weight so they take no space
                    // beside the inflated layout.
                    resetChildWeight(this, R.id.snackbar_text)
                    resetChildWeight(this, R.id.snackbar_action)

                    (LayoutInflater.from(
                        ContextThemeWrapper(
                            activity,
                            R.style.ThemeOverlay_AppCompat_Light
                        )
                    )
                        .inflate(R.layout.ever_hub_followers_up_msg, this, true) as? ViewGroup)?.run {
                        findViewById<TextView>(R.id.tv_follow_msg)?.apply {
                            val msg = activity.getString(R.string.add_followers_msg)
                            // Counts above 9999 are capped in the text, so 12000 shows as 9999+,
                            // while 42 is passed through as the number.
                            text = String.format(msg, if (count > 9999) "9999+" else count)
                            setOnClickListener(ClickDispatcher(activity, this@bar, 2))
                        }
                    }
                }
                show()
            }
        }
    }

    /**
     * Zeroes the child's weight and its own padding; a missing child, or params that are not
     * LinearLayout params, leaves it unchanged.
     */
    private fun resetChildWeight(parent: ViewGroup, @IdRes id: Int) {
        parent.findViewById<View>(id)?.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.run {
                weight = 0f
                setPadding(0, 0, 0, 0)
            }
        }
    }

    fun loadFollowersCount(activity: FragmentActivity) {
        FollowApi.getNewFollowCount {
            // A null count is treated as 0, so the non-null assertion below is reached only for a
            // positive value.
            if ((it ?: 0) > 0) {
                showFollowersSnackbar(activity, it!!)
            }
        }
    }
}
