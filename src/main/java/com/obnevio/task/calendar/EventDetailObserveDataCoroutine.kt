package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.FlowBusEntity
import com.obnevio.task.calendar.helper.SyncEventBus as ScheduleEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import logging3.Timber as AppLogger

// 事件同步完成后刷新数据
internal suspend fun EventDetailActivity.observeSyncEventCompleted(scope: CoroutineScope) {
    // collectLatest cancels handling of an earlier item when a newer one arrives.
    ScheduleEventBus.flowBus.collectLatest {
        // runCatching logs a failure at level 6 so one bad item does not end the collection.
        runCatching {
            // Items are ignored once the scope is inactive or the activity is finishing.
            if (!scope.isActive) return@collectLatest
            if (isFinishing) return@collectLatest
            if (it is FlowBusEntity.SyncEventCompletedBusEntity) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "EventDetailActivity SyncEventCompleted")
                }
                val viewModel = eventViewModel
                // Attendees reload only when the view model reports that a refresh is needed.
                if (viewModel.refreshEventShareState()) {
                    attendeeViewModel.setShareState(viewModel.getShareState(), false)
                }
            }
        }.onFailure { e ->
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "EventDetailActivity SyncEventCompleted error $e")
            }
        }
    }
}
