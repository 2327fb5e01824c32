/*
 * Damps horizontal drags by reboundRatio for a resistive feel. It also lets the content overscroll
 * up to 100 pixels past either end, in place of whatever maxOverScrollX the caller passed.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ReboundHorizontalScrollView: HorizontalScrollView {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    private val overScrollLimit = 100
    private val reboundRatio = 0.7f

    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        // Left undamped only when the move lands exactly on 0 or on scrollRangeX. For example,
        // with scrollX 50, deltaX 10 and range 200, the move becomes 7, and a deltaX of 1
        // truncates to 0.
        var realDeltaX = deltaX
        //scrollX = 0 表示向左移到头了，全滑到第一个card，那么再往左划就会产生超滑效应, -scrollRange表示同理向右划
        if (scrollX + deltaX != 0 && scrollX - scrollRangeX + deltaX != 0) {
            //需要超滑的时候，只滑动一定的比例，这样手感有阻尼效果
            realDeltaX = (deltaX * reboundRatio).toInt()
        }

        return super.overScrollBy(realDeltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, overScrollLimit
        , maxOverScrollY, isTouchEvent)
    }
}
