package com.obnevio.peltelio.note

import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController

// 收集摘录数据并交给 fragment 处理
suspend fun PelteLioFragment.initCyriLinData() {
    // Every collected offline extract is handed to the fragment as not realtime.
    MarkerOfflineAndOnlineDataController.collectOfflineExtractFlow { data ->
        consumeMarkerData(false, data)
    }
}
