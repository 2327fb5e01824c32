/*
 * Throttles clicks per view and stores the last accepted click time as a tag on the view itself.
 */
package com.obnevio.utils

import android.view.View
import com.obnevio.R

/**
 * 防抖点击监听器
 * @param intervalMillis 时间间隔(毫秒)
 * @param action 点击事件处理方法
 */
class ThrottledClickListener(private val intervalMillis: Long, private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        val storedTimeMillis = v.getTag(R.anim.abc_fade_out) as? Long
        // For example, with interval 500 and a click accepted at 1000, a click at 1300 is ignored
        // without moving the stamp and one at 1500 passes.
        if (currentTimeMillis - (storedTimeMillis ?: 0L) >= intervalMillis) {
            v.setTag(R.anim.abc_fade_out, currentTimeMillis)
            action(v)
        }
    }
}
