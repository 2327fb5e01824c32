/*
 * Draws a tiled, rotated text watermark over a LinearLayout's children and reports downward swipes
 * through onSwipeDown. dispatchDraw repeats the lines of watermarkText in rows 176dp apart, three
 * columns per row in a zh-CN locale and two elsewhere. Swipes are caught two ways:
 * onInterceptTouchEvent measures drag distance while pullTrigger returns true, and a
 * GestureDetector fed from onTouchEvent detects downward flings.
 */
package com.obnevio.ai.talk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.evernote.android.ce.formdialogrequest.AppInitHelper as ServiceHolder
import com.evernote.util.AccountUtils
import com.obnevio.R
import logging3.Timber as Logger
import java.util.Locale
import kotlin.math.abs

/**
 * 自定义LinearLayout来绘制水印
 */
class WatermarkLinearLayout : LinearLayout {
    /**
     * Colour, 12dp text size and anti-aliasing are set in the constructor and shared by every
     * drawText call.
     */
    private val paint = Paint()

    init {
        // 读取账户服务，未初始化时抛出异常
        ServiceHolder.accountService
    }

    /**
     * Defaults to the account's username and the watermark suffix on separate lines; dispatchDraw
     * splits on newline and centres each line on its own. This initializer runs after the init
     * block above, because Kotlin runs initializers in declaration order.
     */
    var watermarkText = "${AccountUtils.accountManager().account.getUsername()}\n${context.getText(R.string.talkai_watermark_suffix)}"
        set(value) {
            field = value
            invalidate() // 强制重绘
        }
    var onSwipeDown: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.apply {
            color = ContextCompat.getColor(context, R.color.talkai_watermaker_color)
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12f,
                resources.displayMetrics
            ) // 设置字号
            isAntiAlias = true  // 设置抗锯齿
        }
    }

    /**
     * Drawing after super.dispatchDraw puts the text on top of the children. At density 2 the
     * spacing is 352px, so a 1000px-tall view gets 1000 / 352 + 1 = 3 rows, covering the partial
     * last row.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)


        // 转换间距为像素
        val spacingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            176f,
            resources.displayMetrics
        )
        val lines = watermarkText.split("\n")
        // 最宽一行的宽度
        val w = lines.maxOf { paint.measureText(it) }

        val fontMetrics = paint.fontMetrics
        // Full line height, from top to bottom, used to stack the lines and to centre the block on
        // each row's midpoint.
        val lineHeight = fontMetrics.bottom - fontMetrics.top
        val defaultLocale = Locale.getDefault()
        if (defaultLocale.language == Locale.CHINESE.language && defaultLocale.country == "CN") {
            // 中文环境：每行绘制三列
            val rows = height / spacingPx.toInt() + 1
            for (i in 0 until rows) {
                canvas.save()
                // The canvas is already in this view's own coordinates, so the rotation centre
                // does not depend on the view's offset in its parent.
                val cx = w / 2
                // Row i is centred at spacingPx / 2 + i * spacingPx; subtracting half the block
                // height gives its top. All three columns in a row rotate about this one point,
                // the centre of the leftmost block.
                val cy = spacingPx / 2 + i * spacingPx - lines.size *
                        lineHeight / 2
                canvas.rotate(
                    -20f,
                    cx,
                    cy
                ) // 旋转画布
                for (j in 0 until 3) {
                    // Left, right-aligned and centred blocks: width 1080 and w 200 give x = 0, 880
                    // and 440.
                    val cols = if (j == 0) 0f else if (j == 2) width - w else width / 2f - w / 2f
                    lines.forEachIndexed { index, it ->
                        val x = cols + (w - this.paint.measureText(it))/2
                        // fontMetrics.top is negative, so subtracting it moves the baseline down
                        // until the glyph tops meet the block top.
                        val y = spacingPx / 2 + i * spacingPx - lines.size * lineHeight / 2 - fontMetrics.top + index * lineHeight
                        canvas.drawText(it, x, y, paint)
                    }
                }
                canvas.restore()
            }
        }else {

            // 其他语言：每行绘制两列
            val rows = height / spacingPx.toInt() + 1
            for (i in 0 until rows) {
                for (j in 0 until 2) {
                    // Blocks centred at a quarter and three quarters of the width: width 1080 and
                    // w 200 give x = 170 and 710. Each block rotates about its own centre.
                    val cols =
                        if (j == 0) width / 4f - w / 2 else (width * 3 / 4f) - w / 2
                    val baseY = spacingPx / 2 + i * spacingPx - lines.size * lineHeight / 2
                    canvas.save()
                    canvas.rotate(
                        -20f,
                        cols + w / 2,
                        baseY + lines.size * lineHeight / 2
                    ) // 旋转画布
                    lines.forEachIndexed { index, it ->
                        val x = cols + (w - this.paint.measureText(it)) / 2
                        val y = baseY + index * lineHeight - fontMetrics.top

                        canvas.drawText(it, x, y, paint)
                    }
                    canvas.restore()
                }
            }
        }
    }

    /**
     * Gate for drag interception; when null or returning false, events get LinearLayout's default
     * handling.
     */
    var pullTrigger: (() -> Boolean)? = null
    /**
     * Raw Y of the last ACTION_DOWN. It is not updated on moves, so drag distance is measured from
     * the first touch.
     */
    private var lastTouchY = 0f

    // 下拉超过阈值时触发 onSwipeDown
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if(pullTrigger?.invoke() != true){
            return super.onInterceptTouchEvent(ev)
        }
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "WatermarkLinearLayout ACTION_DOWN")
                }
                lastTouchY = ev.rawY
                // Returning false leaves the gesture with the children; only the start position is
                // kept.
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                val diffY = ev.rawY - lastTouchY
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "WatermarkLinearLayout ACTION_MOVE $diffY")
                }
                if (diffY > 100) {  // 检测是否向下滑动超过阈值
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "WatermarkLinearLayout onIntercept: Trying to pull down")
                    }
                    onSwipeDown?.invoke()
                    // After true is returned, the children get ACTION_CANCEL and the rest of the
                    // gesture goes to this view's onTouchEvent.
                    return true // 拦截事件
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }


    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the detector tracking the gesture, so onFling can be
        // reported.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "WatermarkLinearLayout WatermarkLinearLayout onFling")
            }
            try {
                if (e1 != null && e2 != null) {
                    val diffY = e2.y - e1.y
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "WatermarkLinearLayout WatermarkLinearLayout diffY $diffY")
                    }
                    // Vertical distance in pixels and vertical velocity in pixels per second must
                    // both exceed 100. An upward fling that passes is consumed without a callback.
                    if (abs(diffY) > 100 && abs(velocityY) > 100) {
                        if (diffY > 0) {
                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(Log.DEBUG, null, null, "WatermarkLinearLayout WatermarkLinearLayout onSwipeDown")
                            }
                            onSwipeDown?.invoke()
                        }
                        return true
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "WatermarkLinearLayout WatermarkLinearLayout onFling exception ")
                }
            }
            return false
        }
    })

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Because of ||, the detector sees an event only when super.onTouchEvent returns false for
        // it.
        return super.onTouchEvent(event) || gestureDetector.onTouchEvent(event)
    }

}
