/*
 * Collects the marker controller's online extract flow and passes each value the collector
 * receives to the fragment's marker-data consumer, with the flag set to true.
 */
package com.obnevio.peltelio.note

import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController
import com.obnevio.cyrilin.note.model.CyriLinExtractData

internal final class CyriLinInitCoroutine(private val fragment: PelteLioFragment) {

    /**
     * A suspend function type, so it can be passed as the controller's collector.
     */
    class CyriLinDataCollector(private val fragment: PelteLioFragment) : suspend (CyriLinExtractData) -> Unit {
        override suspend fun invoke(data: CyriLinExtractData) {
            fragment.consumeMarkerData(true, data)
        }
    }

    suspend fun invokeSuspend() {
        MarkerOfflineAndOnlineDataController.collectOnlineExtractFlow(
            CyriLinDataCollector(fragment)
        )
    }
}
