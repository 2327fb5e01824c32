package com.obnevio.task.calendar

/**
 * 刷新回调
 */
private fun CalendarFragment.refreshAction(): () -> Unit = {
    refreshCurrentFragment()
}
