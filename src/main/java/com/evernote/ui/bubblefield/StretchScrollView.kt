package com.evernote.ui.bubblefield

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * Vertical scroll container of the note and sharing screens. It reports its scroll changes to an
 * [OnStretchListener], whose contract the web-view editor ([OnScrollChangedListener]) shares.
 */
open class StretchScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /** Told of each scroll position change of a scrolling view. */
    interface OnScrollChangedListener {
        fun onScrollChanged(l: Int, t: Int, oldScrollX: Int, oldScrollY: Int)
    }

    /** A screen that follows the scroll of its note content. */
    interface OnStretchListener {
        fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    var onStretchListener: OnStretchListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onStretchListener?.onScrollChanged(l, t, oldl, oldt)
    }
}
