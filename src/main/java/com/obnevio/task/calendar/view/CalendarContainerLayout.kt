/*
 * Watches every touch passing through this layout and, when a finger is released, calls a
 * registered callback if the release point lies outside the visible area of one chosen view. The
 * view and the callback are set separately through setBtnView and setOnTouchListener. The event is
 * always handed on to normal dispatch afterward, so children still receive it.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class CalendarContainerLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var outsideTouchListener: (() -> Unit)? = null

    private var btnView: View? = null

    // Notifies the listener when a touch is released outside the button view
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        ev.let {
            when(it.action){
                MotionEvent.ACTION_UP -> {
                    // Event coordinates are local to this layout, so they are shifted by the
                    // layout's global offset before being compared with the button's global
                    // visible rect.
                    val offset = Point()
                    getGlobalVisibleRect(Rect(), offset)
                    val x = it.x.toInt() + offset.x
                    val y = it.y.toInt() + offset.y
                    val rect = Rect()
                    // With no button set, rect stays empty, contains returns false, and every
                    // release counts as outside.
                    btnView?.getGlobalVisibleRect(rect)
                    if(!rect.contains(x,y)) outsideTouchListener?.invoke()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    fun setBtnView(view: View?){
        this.btnView =  view
    }

    /**
     * This overloads View's setOnTouchListener by parameter type and only stores the
     * outside-release callback; passing null stops the notifications.
     */
    fun setOnTouchListener(f: (() -> Unit)?) {
        this.outsideTouchListener = f
    }

}
