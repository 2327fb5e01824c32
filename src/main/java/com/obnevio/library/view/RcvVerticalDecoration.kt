/*
 * Adds vertical spacing around RecyclerView items: topSpacing above and bottomSpacing below each
 * one. The first item's top and the last item's bottom are zeroed unless enabled through the
 * setters. The flags are read each time getItemOffsets runs, so a change affects only later
 * layouts.
 */
package com.obnevio.library.view

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RcvVerticalDecoration(private var topSpacing: Int, private var bottomSpacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Override value for last item's bottom spacing
     */
    private var lastBottomOverride: Int = 0

    @Suppress("unused")
    fun setLastBottomOverride(lastBottomOverride: Int) {
        this.lastBottomOverride = lastBottomOverride
    }

    fun setApplyFirstTop(applyFirstTop: Boolean) {
        this.applyFirstTop = applyFirstTop
    }

    /**
     * For first item,the top is 0p by default
     */
    private var applyFirstTop = false

    @Suppress("unused")
    fun setApplyLastBottom(applyLastBottom: Boolean) {
        this.applyLastBottom = applyLastBottom
    }

    /**
     * For last item,the bottom is 0p by default
     */
    private var applyLastBottom = false

    /**
     * With topSpacing 8, bottomSpacing 12, three items and default flags, item 0 gets top 0 and
     * bottom 12, item 1 gets 8 and 12, and item 2 gets 8 and 0. A single-item list takes only the
     * first-item branch, so its bottom stays bottomSpacing.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = topSpacing
        outRect.bottom = bottomSpacing
        if (parent.getChildAdapterPosition(view) == 0) {
            if (applyFirstTop) {
                outRect.top = topSpacing
            } else {
                outRect.top = 0
            }
        } else if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            if (applyLastBottom) {
                // An override of 0 means none, so the last bottom falls back to bottomSpacing.
                outRect.bottom = if (lastBottomOverride == 0)
                    bottomSpacing
                else
                    lastBottomOverride
            } else {
                outRect.bottom = 0
            }

        }

    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
    }

}
