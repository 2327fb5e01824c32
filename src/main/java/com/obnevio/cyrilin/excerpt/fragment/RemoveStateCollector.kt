/*
 * Connects the shared marker connection-state flow to the remove fragment. collectMarkerState
 * collects through an Emitter, which hands each BleConnectionState to the fragment's
 * handleMarkerState.
 */
package com.obnevio.cyrilin.excerpt.fragment

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.flow.FlowCollector
import cyrilin.model.BleConnectionState

// 协程方法类 markerStateFlow.collect
internal class RemoveStateCollector(private val fragment: EMExcerptRemoveFragment) {
    // 收集 markerStateFlow，逐个交给 Fragment 处理
    suspend fun collectMarkerState() {
        // collect returns only when the flow completes, so the calling coroutine stays suspended
        // here until then or until it is cancelled.
        MarkerStatusControllerComponent.markerStateFlow.collect(Emitter(fragment))
    }

    // 发射器：通过构造器持有 fragment
    class Emitter(private val fragment: EMExcerptRemoveFragment): FlowCollector<BleConnectionState> {
        override suspend fun emit(value: BleConnectionState) {
            fragment.handleMarkerState(value)
        }
    }
}
