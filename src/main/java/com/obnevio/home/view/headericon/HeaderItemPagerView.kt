/*
 * View group that shows one page of header items as a row of equal-width slots, scaled from a base
 * design of 109 units per item and 11 per gap. updateItems picks the page's slice of itemActions,
 * reuses or inflates one child per slot, binds each item, and trims extra children. onMeasure
 * derives the scale from the width it receives, and onLayout places the children left to right.
 * bindItem pushes fresh data into one slot that is already bound.
 */
package com.obnevio.home.view.headericon

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import logging3.Timber as AppLogger

class HeaderItemPagerView : ViewGroup {
    private var proportionWidth = 0F
    private var totalWidth = 0

    var pageNo = 0 //page索引
    var showNum = 5  //每个页面显示的数量
    private val itemGap = 11 // item之前的间距
    private val itemBaseWidth = 109
    /**
     * Rounded to the nearest pixel; with proportionWidth 2.0, an item is 218px wide.
     */
    private val itemWidth get() = (itemBaseWidth * proportionWidth + 0.5F).toInt()

    lateinit var itemActions: List<HeaderIconItem>

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    fun updateItems() {
        // Set here and read by onMeasure. For showNum 5, the row spans 5*109+4*11 = 589 base
        // units.
        totalWidth = itemBaseWidth * showNum + itemGap * (showNum - 1)
        if (itemActions.isEmpty()) {
            throw IllegalArgumentException("itemActions parameter error!!!")
        }
        // pageNo counts from 1. Example with 12 items and showNum 5: page 3 gives start 10, and
        // end 14 is clamped to 11.
        var startIndex = (pageNo - 1) * showNum
        startIndex = if (startIndex > itemActions.size - 1) itemActions.size - 1 else startIndex //记录开始的索引

        var endIndex = startIndex + showNum - 1
        endIndex = if (endIndex > itemActions.size - 1) itemActions.size - 1 else endIndex //记录结束的索引

        val childCount = childCount
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "startIndex = $startIndex endIndex = $endIndex")
        }
        for (i in startIndex..endIndex) { //根据开始和结束的索引进行view的创建或绑定
            val itemAction = itemActions[i]
            val iv: View
            // Slot within the page. Items 10 and 11 land in children 0 and 1, reusing children
            // left over from an earlier page.
            val viewIndex = (i) % showNum
            if (viewIndex < childCount) {
                if (AppLogger.isLoggable(Log.DEBUG, null)) {
                    AppLogger.log(Log.DEBUG, null, null, "bind cache view")
                }
                iv = getChildAt(viewIndex) //获取对应索引的子view
            } else {
                if (AppLogger.isLoggable(Log.DEBUG, null)) {
                    AppLogger.log(Log.DEBUG, null, null, "bind new view")
                }
                iv = LayoutInflater.from(context).inflate(itemAction.layoutRes, this, false) //创建新的子view
                iv.tag = viewIndex //设置索引标志，为后面的刷新
                addView(iv, LayoutParams(-1, -1)) //把子view添加到容器
            }
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "bindView info = $itemAction")
            }
            // Items are always bound with page index 0 here.
            itemAction.bind(iv, 0) //绑定事件
        }

        // Children after the last used slot are removed. In the example, endIndex 11 maps to slot
        // 1, so with five children the last three are removed.
        val removeViewIndex = endIndex % showNum

        if (removeViewIndex < childCount - 1) { //当子view的数量发生变化的时候，把多余的子view移除
            removeViews(removeViewIndex + 1, childCount - removeViewIndex - 1)
        }
    }

    fun bindItem(pos: Int,data: Any?){

        var startIndex = (pageNo - 1) * showNum
        startIndex = if (startIndex > itemActions.size - 1) itemActions.size - 1 else startIndex //记录开始的索引

        var endIndex = startIndex + showNum - 1
        endIndex = if (endIndex > itemActions.size - 1) itemActions.size - 1 else endIndex //记录结束的索引

        if (pos < startIndex || pos > endIndex) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "刷新的position越界")
            }
            return
        }
        // Uses the same slot mapping as updateItems; a slot that hasn't been inflated yet is
        // skipped.
        val index = pos % showNum
        if (index >= childCount) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "刷新的position越界")
            }
            return
        }
        val view = getChildAt(index)
        itemActions[pos].bindData(view,data)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var startX = paddingLeft
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            // Each child fills the full height from top 0. The gap scales like the items, for
            // example 22px at proportionWidth 2.0.
            view.layout(startX, 0, startX + itemWidth,  b - t)
            startX += itemWidth + (itemGap * proportionWidth + 0.5F).toInt()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The scale is the content width divided by totalWidth, so 1178px over 589 gives 2.0.
        // Children get an exact width and the parent's height spec unchanged.
        val screenWidth = measuredWidth - paddingLeft - paddingRight
        proportionWidth = screenWidth / totalWidth.toFloat()
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "proportionWidth = $proportionWidth itemWidth = $itemWidth")
            }
            view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        }
    }
}
