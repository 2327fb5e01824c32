/*
 * Collects markerStateFlow and hands each state to handleMarkerState; suspends until the flow ends
 * or the caller is cancelled.
 */
package com.obnevio.cyrilin.excerpt.fragment

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent

private suspend fun EMExcerptSyncFragment.collectSyncState(): Unit {
    MarkerStatusControllerComponent.markerStateFlow.collect { markerState ->
        handleMarkerState(markerState)
    }
}
