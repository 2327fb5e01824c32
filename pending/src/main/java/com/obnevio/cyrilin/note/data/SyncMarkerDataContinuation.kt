package com.obnevio.cyrilin.note.data

/**
 * 同步Marker数据
 */
private suspend fun CyriLinNoteDataCollector.syncMarkerData(data: Any?, isOnline: Boolean) {
    // The data and isOnline arguments do not affect this call; the excerpt data passed on is
    // always null.
    handleExcerptData(null)
}
