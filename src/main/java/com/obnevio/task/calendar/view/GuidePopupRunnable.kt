/*
 * Shows the popup horizontally centered on the anchor view and positioned using the guide view's
 * measured size plus yOffset. It reads the anchor's screen position and width, so it only places
 * correctly once the anchor is laid out.
 */
package com.obnevio.task.calendar.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

 class GuidePopupRunnable(val anchorView: View,
                                   val popupWindow: PopupWindow,
                                   val guideView: View,
                                   val yOffset: Int) : Runnable {
    override fun run() {
        val xy: IntArray = intArrayOf(0, 0)
        anchorView.getLocationOnScreen(xy)
        popupWindow.isOutsideTouchable = true
        guideView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Example: an anchor at x 100 with width 40 and a guide 200 wide gives x = 100 - 100 + 20
        // = 20.
        popupWindow.showAtLocation(anchorView,
                Gravity.NO_GRAVITY,
                xy[0] - guideView.measuredWidth / 2 + anchorView.width / 2,
                xy[1] + guideView.measuredHeight + yOffset)
    }
}
