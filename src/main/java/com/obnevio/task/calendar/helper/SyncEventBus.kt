/*
 * Sends sync-completed events to collectors of the read-only flowBus without suspending, and
 * ignores any failure.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.FlowBusEntity
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object SyncEventBus {

    /**
     * There is no replay, so late collectors miss earlier events. One buffer slot with DROP_OLDEST
     * lets tryEmit always succeed and keeps only the newest pending event for a slow collector.
     */
    private val flow = MutableSharedFlow<FlowBusEntity>(0, 1, BufferOverflow.DROP_OLDEST)

    @kotlin.jvm.JvmStatic
    val flowBus: SharedFlow<FlowBusEntity> = flow

    @kotlin.jvm.JvmStatic
    fun emitSyncCompleted() {
        runCatching {
            this.flow.tryEmit(FlowBusEntity.SyncEventCompletedBusEntity())
        }
    }
}
