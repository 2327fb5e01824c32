/*
 * Bottom sheet dialog that remembers the view given to setContentView. Each time the dialog
 * starts, it sets the sheet's peek height to that view's natural height and pins the sheet to the
 * top center of its CoordinatorLayout. If setContentView was never called, onStart changes
 * nothing.
 */
package com.obnevio.calrazo.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class FixHeightBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    private var contentView: View? = null

    fun adjustPeekHeight() {
        val view = contentView ?: return
        // The parent is the sheet container that BottomSheetDialog wraps the content in.
        // BottomSheetBehavior.from throws if that view has no such behavior.
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so measuredHeight is the view's full
        // wanted height, not limited by the screen.
        view.measure(0, 0)
        val peek = view.measuredHeight

        behavior.peekHeight = peek

        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        parent.layoutParams = params
    }

    override fun onStart() {
        super.onStart()
        adjustPeekHeight()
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
