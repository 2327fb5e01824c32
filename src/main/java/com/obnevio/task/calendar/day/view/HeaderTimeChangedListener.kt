package com.obnevio.task.calendar.day.view

/**
 * 头部时间变化监听
 */
interface HeaderTimeChangedListener {
    /**
     * 当时间变化时触发
     */
    fun onTimeChanged(timeMillis: Long)
}
