/*
 * Builds a load-more action that does nothing when the network check fails, else runs
 * loadMoreCoroutine in the lifecycle scope.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.lifecycleScope
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import kotlinx.coroutines.launch

/**
 * 有网络时加载更多数据
 */
private fun EventAttendeeActivity.loadMoreAction(): () -> Unit = {
    if (ScheduleOperationHelper.checkNetWork(false)) {
        lifecycleScope.launch {
            loadMoreCoroutine()
        }
    }
}
