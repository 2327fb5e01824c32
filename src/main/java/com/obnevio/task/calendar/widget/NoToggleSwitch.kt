/*
 * A Switch the user cannot flip: drag moves are swallowed and toggle() is empty, so taps leave the
 * checked state unchanged.
 */
package com.obnevio.task.calendar.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Switch

/**
 * 不能被滑动或点击切换的 Switch
 */
class NoToggleSwitch(context: Context?, attrs: AttributeSet?) : Switch(context, attrs) {
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val isMove = ev.actionMasked == MotionEvent.ACTION_MOVE
        return when {
            // Returns true to consume move events, so the thumb never drags.
            isMove -> isMove
            else -> super.onTouchEvent(ev)
        }
    }

    override fun toggle() {
        //事件到这里就被消耗掉了
    }
}
