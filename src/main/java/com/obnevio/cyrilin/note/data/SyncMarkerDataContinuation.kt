/*
 * Passes sync data to handleExcerptData; the cast throws for null or any type other than
 * CyriLinExtractData.
 */
package com.obnevio.cyrilin.note.data

import com.obnevio.cyrilin.note.model.CyriLinExtractData

/**
 * 同步Marker数据
 */
private suspend fun CyriLinNoteDataCollector.syncMarkerData(data: Any?, isOnline: Boolean) {
    handleExcerptData(data as CyriLinExtractData, isOnline)
}
