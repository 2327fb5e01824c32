/*
 * Turns horizontal flings longer than 100 pixels into banner page changes. It steps the activity's
 * banner index back or forward, wrapping at both ends, then asks the activity to redraw the
 * banner.
 */
package com.obnevio.noteReview.ui

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Description:页滑动监听
 *
 */
class SwipePageGestureListener(private val activity: NoteReviewSettingActivity) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if (e1 == null) {
            return false
        }
        val diffX = e2.x - e1.x
        if (abs(diffX) > 100f) {
            activity.bannerIndex = if (diffX > 0) {
                (activity.bannerIndex - 1 + activity.bannerCount) % activity.bannerCount
            } else {
                (activity.bannerIndex + 1) % activity.bannerCount
            }
            activity.updateBannerImage()
            return true
        }
        return false
    }

}
