/*
 * Extends HorizontalScrollView to pass each scroll change to one registered listener after the
 * framework has handled it. Only one listener is kept, so setScrollViewListener replaces any
 * earlier one. Until one is set, scrolling behaves as usual and nothing is forwarded.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ObservableHorizontalScrollView: HorizontalScrollView {

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: ObservableHorizontalScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }

    private var scrollViewListener: ScrollViewListener? = null

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollViewListener?.onScrollChanged(this, l, t, oldl, oldt)
    }
}
