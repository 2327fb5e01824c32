/*
 * Shows a bottom sheet dialog whose collapsed height is fixed each time it starts, using either
 * the constructor's height or the content view's measured height, and pins the sheet to the top,
 * centred horizontally. The setContentView overrides record the view so onStart can find its
 * sheet.
 */
package com.obnevio.ai.talk.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class StableHeightBottomSheetDialog(context: Context, requestedPeekHeight: Int? = null, flags: Int = 0) : BottomSheetDialog(context) {

    // 为 null 时使用内容的测量高度
    private val peekHeight: Int? = requestedPeekHeight

    /**
     * Set only by the two setContentView overloads below; while null, onStart changes nothing.
     */
    private var contentView: View? = null

    override fun onStart() {
        super.onStart()
        contentView?.let {
            val bottomSheet = it.parent as View
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // 测量高度
            it.measure(0, 0)
            // 设置 peekHeight
            behavior.peekHeight = peekHeight ?: it.measuredHeight
            // 顶部水平居中
            val layoutParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            bottomSheet.layoutParams = layoutParams
        }
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        contentView = view
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        contentView = view
    }
}
