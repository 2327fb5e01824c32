/*
 * Holds one shared timestamp so any caller can reject taps closer than 500 ms.
 */
package com.obnevio.cmicsso

object ClickThrottle {
    // 记录上一次的点击时间
    private var lastClickTime: Long = 0

    /**
     * 判断是否是快速点击（防连击）结果为true时认为快速点击，当前点击不执行
     */
    val isRapidClick: Boolean
        get() {
            // Both branches reset the timestamp, so taps arriving every 400 ms all count as rapid,
            // however long they continue.
            return if (System.currentTimeMillis() - lastClickTime < 500) {
                lastClickTime = System.currentTimeMillis()
                true
            } else {
                lastClickTime = System.currentTimeMillis()
                false
            }
        }
}
